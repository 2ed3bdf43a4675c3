/*
 * Holds one particle's start position, velocity, scale, spin direction, gravity, RGB color as
 * floats in 0..1 and a move factor, with helpers that fill color, scale and speed from fixed or
 * random values. The five-argument constructor seeds the current position from the start position.
 * FxParticleGroup builds these from its config and sets scale, color and moveFactor afterwards.
 */
package org.dradelor.videoeditor.database;

/**
 * 说明: 用来承载Particle中单个的Particle信息
 */
public class FxParticleEntity {
    public float speedx = 0;
    public float speedy = 0;
    public float positionx = 0;
    public float positiony = 0;
    public float scale = 1;
    public float rotationSpeed = 0;
    public boolean c_clockwize = true;
    public float gravity = 0;
    public float colorr = 0;
    public float colorg = 0;
    public float colorb = 0;
    public float moveFactor = 0;//移动因子,用来表示在渲染的过程中移动的百分比
    /**
     * The five-argument constructor copies positionx/positiony into these; the no-argument
     * constructor leaves both at 0.
     */
    public float currentPositionX;
    public float currentPositionY;

    public FxParticleEntity() {

    }

    public FxParticleEntity(float x, float y, float xv, float yv, boolean c_clock) {
        this.speedx = xv;
        this.speedy = yv;
        this.positionx = x;
        this.positiony = y;

        this.currentPositionX = positionx;
        this.currentPositionY = positiony;
        this.c_clockwize = c_clock;
    }

    /**
     * 生成随机的颜色代码(RGB)
     */
    public void setRandomColor() {
        this.colorr = (float) Math.random();
        this.colorg = (float) Math.random();
        this.colorb = (float) Math.random();
    }

    /**
     * 设置整数的颜色代码(RGB),适用范围 0-255
     */
    public void setColor(int[] color) {
        // Arrays of any other length are ignored and the color stays as it was. Example: {255,
        // 127, 0} gives 1.0, about 0.498 and 0.
        if (color.length == 3) {
            this.colorr = color[0] / 255f;
            this.colorg = color[1] / 255f;
            this.colorb = color[2] / 255f;
        }
    }

    /**
     * 设置十六进制的颜色代码,适用范围 0x000000 - 0xFFFFFF
     */
    public void setColor(int color) {
        // Takes bits 23-16, 15-8 and 7-0, and anything above bit 23 is dropped. Example: 0xFF8000
        // gives 1.0, about 0.502 and 0.
        this.colorr = (color >> 16 & 0xFF) / 255f;
        this.colorg = (color >> 8 & 0xFF) / 255f;
        this.colorb = (color >> 0 & 0xFF) / 255f;
    }

    /**
     * 设置重力值,范围根据需求计算
     */
    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    /**
     * 设置缩放，范围(0,1)
     */
    public void setRandomScale() {
        // Multiplies the current scale, so calling it twice compounds; from the default 1 the
        // result lies in [0,1).
        this.scale = (float) (this.scale * Math.random());
    }

    /**
     * 设置缩放，范围(0,1)
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 设置缩放，范围(0,1)
     */
    public void setRandomScale(float min, float max) {
        // Uniform in [min,max): with min 0.2, max 0.6 and a random draw of 0.5 the scale is 0.4.
        this.scale = (max - min) * (float) Math.random() + min;
    }

    /**
     * 设置位移速度
     */
    public void setRandomSpeed(float minSpeedX, float maxSpeedX, float minSpeedY, float maxSpeedY) {
        // Each axis is drawn on its own, so the x and y speeds are not linked.
        this.speedx = (maxSpeedX-minSpeedX) * (float) Math.random()+minSpeedX;
        this.speedy = (maxSpeedY-minSpeedY) * (float) Math.random()+minSpeedY;
    }
}
