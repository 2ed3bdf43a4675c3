/*
 * Pans and zooms the input frame over time by moving the texture coordinates in the vertex shader,
 * while the fragment shader only samples unit 0 at the result. Progress is time/duration, with
 * time set from the frame timestamp and duration from height in drawFrame. Scale and translation
 * reach the shader as the texScale and texTrans uniforms, which are read from scaleX/scaleY and
 * transX/transY on each frame.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class TextureScaleTransFilter extends FxEffect {
    Quad quad;
    ShaderProgram shader;

    /**
     * Translation per axis in texture-coordinate units. The shader takes the zoom needed for
     * panning from x when x is non-zero, and from y otherwise.
     */
    float transX;
    float transY;
    /**
     * Zoom amount. The shader tests only the x component for its sign, and 0 leaves the
     * coordinates unscaled.
     */
    float scaleX;
    float scaleY;

    private boolean initialized = false;

    public TextureScaleTransFilter() {
        quad = new Quad(2.0f, 2.0f);
        shader = new ShaderProgram();

        transX = 0.0f;
        transY = 0.0f;
        scaleX = 0.0f;
        scaleY = 0.0f;

        // Taking texcoords 0..1 and target_fix of 1: with texScale 0.5 at halfway, the factor is
        // 1-0.5*0.5=0.75 and u spans 0.125 to 0.875, a zoom-in that grows over time. A negative
        // scale starts zoomed by 1+s and relaxes to 1. For texTrans.x=0.2, the window is 0.8 wide
        // and slides from 0.2..1.0 at the start to 0.0..0.8 at the end, staying inside the
        // texture. The mapping is affine, so computing uv per vertex matches per-pixel results.
        shader.setVertexSource("#version 100\n" +
                "precision mediump float;\n" +
                "attribute vec3 hlv_position;\n" +
                "attribute vec2 hlv_texcoord;\n" +
                "uniform mat4 projectionMat;\n" +
                "uniform float time;\n" +
                "uniform float duration;\n" +
                "uniform vec2 target_fix;\n" +
                "uniform vec2 hl_target_size;\n" +
                "varying vec2 hlf_texcoord;\n" +
                "\n" +
                "//added uniform variables\n" +
                "uniform vec2 texScale;\n" +
                "uniform vec2 texRotate;\n" +
                "uniform vec2 texTrans;\n" +
                "\n" +
                "void main(){\n" +
                "\t\n" +
                "\tvec4 pos = vec4(hlv_position, 1.0);\n" +
                "\tpos.z *= 0.001;\n" +
                "\tvec2 uv = hlv_texcoord * target_fix;\n" +
                "\t\n" +
                "\t//to scale\n" +
                "\tfloat scaleOffsetFactor = time / duration;\n" +
                "\t\n" +
                "\t//缩放：\n" +
                "\t//这里因为是使用等比例缩放，因此只判断了一个\n" +
                "\tif(texScale.x > 0.0)\n" +
                "\t\tuv = (uv - 0.5) * (1.0 + scaleOffsetFactor * (-texScale)) + 0.5;\n" +
                "\telse if(texScale.x < 0.0)\n" +
                "\t\tuv = (uv - 0.5) * (1.0 + (1.0 - scaleOffsetFactor) * (texScale)) + 0.5;\n" +
                "\t\n" +
                "\t//平移：需要先放大再平移，否则就出现黑边吧...\n" +
                "\t//uv = (uv - 0.5) * (1.0 + texTrans) + 0.5 - texTrans / 2.0 + scaleOffsetFactor * texTrans;\n" +
                "\tvec2 scaleForTrans = vec2(0.0, 0.0);\n" +
                "\tif(texTrans.x != 0.0)\n" +
                "\t\tscaleForTrans = vec2(texTrans.x, texTrans.x);\n" +
                "\telse if(texTrans.y != 0.0)\n" +
                "\t\tscaleForTrans = vec2(texTrans.y, texTrans.y);\n" +
                "\t\n" +
                "\t//步骤1:uv进行放大\n" +
                "\tuv = (uv - 0.5) * (1.0 - abs(scaleForTrans)) + 0.5;\n" +
                "\t//步骤2:uv进行平移\n" +
                "\tuv = uv + texTrans / 2.0 + scaleOffsetFactor * (-texTrans);\n" +
                "\t\n" +
                "\tgl_Position = pos;\n" +
                "\thlf_texcoord = uv;\n" +
                "}\n");

        shader.setFragmentSource("#version 100\n" +
                "precision mediump float;\n" +
                "varying vec2 hlf_texcoord;\n" +
                "uniform sampler2D hl_images[4];\n" +
                "uniform float time;\n" +
                "uniform float duration;\n" +
                "uniform vec2 hl_target_size;\n" +
                "uniform vec2 target_fix;\n" +
                "\n" +
                "//added uniform variables\n" +
                "uniform vec2 texScale;\n" +
                "uniform vec2 texRotate;\n" +
                "uniform vec2 texTrans;\n" +
                "\n" +
                "void main(){\n" +
                "\tvec2 uv = hlf_texcoord;\n" +
                "\tgl_FragColor = texture2D(hl_images[0], uv);\n" +
                "}\n");


    }

    @Override
    public void setShaderParam(String var, String val) {
    }

    @Override
    protected void drawFrame(float ts) {
        shader.apply();
        shader.setDuration(height);
        shader.setTime(ts);

        shader.setUniform("texScale", scaleX, scaleY);

        shader.setUniform("texTrans", transX, transY);

        // the scale only applies to the frame it was set for
        scaleX = 0.0f;
        scaleY = 0.0f;

        shader.bindTexture(0, textures[0]);

        quad.draw();
        shader.unbind();
    }
}
