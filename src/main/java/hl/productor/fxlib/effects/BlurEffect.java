/*
 * Renders a blurred copy of what is already in the current framebuffer. In mode 0 it uses stacked
 * 3 by 3 box-blur passes, and in mode 1 it falls back to the parent sticker drawing. In mode 0,
 * drawFrame compares each frame time with the previous one: a backward jump starts a new blur from
 * a fresh framebuffer copy. The frozen flag then decides between stacking more passes and showing
 * bufferA, or fading between the two buffers with the combine shader. passIndex is static, so
 * every instance shares it.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GLState;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.player.DisplayConfig;

public class BlurEffect extends StickerFx {
    ShaderProgram baseShader;
    ShaderProgram finalShader;
    ShaderProgram combineShader;

    FxFrame bufferA;
    FxFrame bufferB;

    static boolean initialized = false;
    static int passIndex = 0;
    /**
     * True while bufferA is shown through the final shader instead of being mixed with bufferB. It
     * is set on a backward time jump or during seeking, and is cleared only after a first pass
     * that took over 50 ms.
     */
    boolean frozen;
    float lastTime;

    private int mode = 0;

    void findKeyFrame(float time) {
        combineShader.apply();
        combineShader.setTime(time);
        combineShader.setDuration(height);
        combineShader.bindTexture(0, bufferB);
        combineShader.bindTexture(1, bufferA);

        quad.draw();

        combineShader.unbind();
    }

    /**
     * Each call samples bufferA and draws one blurred pass into the current framebuffer. Callers
     * then copy the framebuffer back into bufferA, so the next pass blurs the previous result.
     */
    void drawBlur(float time, int w, int h) {
        baseShader.apply();

        baseShader.setUniform("picSizeX", 1.0f / w);
        baseShader.setUniform("picSizeY", 1.0f / w);
        baseShader.setDuration(height);
        baseShader.setTime(time);
        baseShader.bindTexture(0, bufferA);
        quad.draw();
        baseShader.unbind();
    }

    void drawFinal(float time) {
        finalShader.apply();
        finalShader.setDuration(height);
        finalShader.setTime(time);

        finalShader.bindTexture(0, bufferA);

        quad.draw();

        finalShader.unbind();
    }

    @Override
    protected void drawFrame(float time) {
        // Modes other than 0 and 1 draw nothing, yet lastTime is still updated below.
        if (mode == 0) {
            drawAnimated(time);
        } else if (mode == 1) {
            drawBase(time);
        }
        lastTime = time;
    }

    private void drawAnimated(float time) {
        int w = GLState.viewportWidth;
        int h = GLState.viewportHeight;

        // On a backward jump outside seeking, bufferB keeps the unblurred picture and bufferA the
        // first blurred pass. If that took over 50 ms, three more passes run at once and frozen is
        // cleared, so later frames fade between the two buffers.
        if (time < lastTime && !DisplayConfig.seekingPlayback) {
            passIndex = 0;
            frozen = true;
            long startTime = System.currentTimeMillis();
            bufferA.copyFromFramebuffer(w, h);
            bufferB.copyFromFramebuffer(w, h);
            drawBlur(time, w, h);
            bufferA.copyFromFramebuffer(w, h);
            long timeUsed = System.currentTimeMillis() - startTime;
            if (timeUsed > 50) {
                while (passIndex < 3) {
                    drawBlur(time, w, h);
                    bufferA.copyFromFramebuffer(w, h);
                    passIndex++;
                }
                frozen = false;
            }
        }

        if (DisplayConfig.seekingPlayback) {
            frozen = true;
        }

        if (frozen) {
            if (time < lastTime && !DisplayConfig.seekingPlayback) {
                // 时间回退且未在seek时，跳过额外的模糊叠加
            } else {

                bufferA.copyFromFramebuffer(w, h);

                // Allows one pass per eighth of a time unit, capped at 4: a time of 0.3 gives 2
                // passes, and any time from 0.5 on gives 4.
                int maxPass = (int) (time * 2.f * 4);

                if (maxPass > 4) maxPass = 4;

                for (int i = 0; i < maxPass; i++) {
                    drawBlur(time, w, h);
                    bufferA.copyFromFramebuffer(w, h);
                }
            }
            drawFinal(time);
        } else {
            findKeyFrame(time);
        }
    }

    private void drawBase(float time) {
        super.drawFrame(time);
    }



    @Override
    public void setShaderParam(String paramName, String paramValue) {
        super.setShaderParam(paramName, paramValue);
    }
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Passes a size of 0 by 0 to the parent. Each blur pass averages the 3 by 3 pixels around a
     * point; the key frame fades from the picture in bufferB to the blurred one in bufferA over
     * the duration, and the final pass shows bufferA.
     */
    protected BlurEffect() {
        super(0, 0);
        baseShader = new ShaderProgram("", "uniform float picSizeX;\n"
                + "uniform float picSizeY;\n"
                + "void main(){\n"
                + "vec4 c=vec4(0.0);\n"
                + "for(int i=-1;i<=1;i++){\n"
                + "for(int j=-1;j<=1;j++){\n"
                + "c+=texture2D(hl_images[0],hlf_texcoord+vec2(float(i)*picSizeX,float(j)*picSizeY));\n"
                + "}\n"
                + "}\n"
                + "gl_FragColor=c/9.0;\n"
                + "}\n");
        finalShader = new ShaderProgram();
        combineShader = new ShaderProgram("", "void main(){\n"
                + "gl_FragColor=mix(texture2D(hl_images[0],hlf_texcoord),texture2D(hl_images[1],hlf_texcoord),clamp(time/duration,0.0,1.0));\n"
                + "}\n");
        bufferA = new FxFrame();
        bufferB = new FxFrame();
        return ;
    }
}
