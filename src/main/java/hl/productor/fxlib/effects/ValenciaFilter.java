/*
 * Grades the first input image in three steps: per-channel curves from a map texture, a saturation
 * matrix, then a luma-based gradient texture. Both textures are decoded from resources and
 * uploaded lazily in drawFrame. drawFrame then binds the source, map and gradient at units 0, 1
 * and 2 and draws a full-screen quad.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class ValenciaFilter extends FxEffect {
    ShaderProgram shader = null;
    Quad quad = null;
    FxFrame mapTexture = null;
    FxFrame gradientTexture = null;

    Bitmap mapBitmap = null;
    Bitmap gradientBitmap = null;
    /**
     * Each flag is true until the matching texture has been uploaded successfully.
     */
    boolean needMap = true;
    boolean needGradient = true;

    public ValenciaFilter() {
        sourceIndex = 0;
        quad = new Quad(2.0f, 2.0f);
        // Red, green and blue read the map texture at rows 0.16666, 0.5 and 0.8333, the centres of
        // three equal horizontal bands. mat3 takes columns, so the first matrix row is 1.1402,
        // -0.1174, -0.0228. Every row sums to 1, so a gray such as (0.4, 0.4, 0.4) stays gray
        // while differences between channels grow. Luma uses weights 0.3, 0.59 and 0.11, and each
        // channel is then looked up at (luma, channel) in the gradient texture.
        shader = new ShaderProgram(
                //vertex shader
                "",
                //fragment shader
                "uniform sampler2D hltex1;\n" +
                        "uniform sampler2D hltex2;\n" +
                        "mat3 saturateMatrix = mat3(\n" +
                        "1.1402,\n" +
                        "-0.0598,\n" +
                        "-0.061,\n" +
                        "-0.1174,\n" +
                        "1.0826,\n" +
                        "-0.1186,\n" +
                        "-0.0228,\n" +
                        "-0.0228,\n" +
                        "1.1772);\n" +
                        " \n" +
                        "vec3 lumaCoeffs = vec3(0.3, 0.59, 0.11);\n" +
                        " \n" +
                        "void main(){\n" +
                        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                        "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                        "textureColor = texture2D(hl_images[0], uv);\n" +
                        "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
                        "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
                        "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n" +
                        "vec3 texel = textureColor.rgb;\n" +
                        "texel = saturateMatrix * texel;\n" +
                        "float luma = dot(lumaCoeffs, texel);\n" +
                        "textureColor.r = texture2D(hl_images[2], vec2(luma, texel.r)).r;\n" +
                        "textureColor.g = texture2D(hl_images[2], vec2(luma, texel.g)).g;\n" +
                        "textureColor.b = texture2D(hl_images[2], vec2(luma, texel.b)).b;\n" +
                        "gl_FragColor = textureColor;\n" +
                        "}\n"
        );

        mapTexture = new FxFrame();
        gradientTexture = new FxFrame();

        //加载资源
        needMap = true;
        needGradient = true;
    }

    @Override
    protected void drawFrame(float time) {
        shader.apply();

        // load textures
        if (needMap || needGradient) {
            if (mapBitmap == null) {
                mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.valencia_map);
            }
            // 上传成功后回收bitmap
            if (mapTexture.updateFromBitmap(mapBitmap, false)) {
                needMap = false;
                if (!mapBitmap.isRecycled()) {
                    mapBitmap.recycle();
                    mapBitmap = null;
                }
            }

            if (gradientBitmap == null) {
                gradientBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.valencia_gradient_map);
            }
            if (gradientTexture.updateFromBitmap(gradientBitmap, false)) {
                needGradient = false;
                if (!gradientBitmap.isRecycled()) {
                    gradientBitmap.recycle();
                    gradientBitmap = null;
                }
            }
        }

        //update parameters
        shader.setDuration(height);
        shader.setTime(time);

        //bind texture
        shader.bindTexture(2, gradientTexture);
        shader.bindTexture(1, mapTexture);
        shader.bindTexture(0, textures[0]);

        //render
        quad.draw();

        //unbind
        shader.unbind();
    }


    //设置shader的参数
    @Override
    public void setShaderParam(String paramName, String paramValue) {
    }
}
