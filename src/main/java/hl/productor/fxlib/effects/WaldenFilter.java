/*
 * Grades the first input image with per-channel curves from a map texture, then a radial vignette
 * texture, keeping alpha. Both textures are decoded from resources and uploaded lazily in
 * drawFrame. drawFrame binds source, map and vignette at units 0, 1 and 2 before drawing a
 * full-screen quad.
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

public class WaldenFilter extends FxEffect {
    ShaderProgram shader = null;
    Quad quad = null;
    FxFrame waldenTexture = null;
    FxFrame vignetteTexture = null;

    Bitmap waldenBitmap = null;
    Bitmap vignetteBitmap = null;

    /**
     * Each flag stays true until its texture has been uploaded, which keeps the upload block
     * running on later frames.
     */
    boolean needWalden = true;
    boolean needVignette = true;

    public WaldenFilter() {
        sourceIndex = 0;
        quad = new Quad(2.0f, 2.0f);
        // Channels first read map rows 0.16666, 0.5 and 0.8333 for red, green and blue. The
        // vignette lookup takes x as the squared distance from the centre in -1..1 coordinates: 0
        // at the centre, 1 at the middle of an edge and 2 at a corner. It takes y as the channel
        // value, so each channel's remapping depends on both position and brightness.
        shader = new ShaderProgram(
                //vertex shader
                "",
                //fragment shader
                "uniform sampler2D hltex1;\n" +
                        "uniform sampler2D hltex2;\n" +
                        "void main(){\n" +
                        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                        "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
                        "textureColor = texture2D(hl_images[0], uv);\n" +
                        "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
                        "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
                        "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n" +
                        "vec2 tc = (2.0 * uv) - 1.0;\n" +
                        "float d = dot(tc, tc);\n" +
                        "vec2 lookup = vec2(d, textureColor.r);\n" +
                        "textureColor.r = texture2D(hl_images[2], lookup).r;\n" +
                        "lookup.y = textureColor.g;\n" +
                        "textureColor.g = texture2D(hl_images[2], lookup).g;\n" +
                        "lookup.y = textureColor.b;\n" +
                        "textureColor.b = texture2D(hl_images[2], lookup).b;\n" +
                        "gl_FragColor = textureColor;\n" +
                        "}\n"
        );

        waldenTexture = new FxFrame();
        vignetteTexture = new FxFrame();

        //加载资源
        needWalden = true;
        needVignette = true;
    }

    @Override
    protected void drawFrame(float time) {
        shader.apply();

        // load textures
        if (needWalden || needVignette) {
            if (waldenBitmap == null) {
                waldenBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.walden_map);
            }
            // 上传成功后回收bitmap
            if (waldenTexture.updateFromBitmap(waldenBitmap, false)) {
                needWalden = false;
                if (!waldenBitmap.isRecycled()) {
                    waldenBitmap.recycle();
                    waldenBitmap = null;
                }
            }

            if (vignetteBitmap == null) {
                vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.vignette_map);
            }
            if (vignetteTexture.updateFromBitmap(vignetteBitmap, false)) {
                needVignette = false;
                if (!vignetteBitmap.isRecycled()) {
                    vignetteBitmap.recycle();
                    vignetteBitmap = null;
                }
            }
        }

        //update parameters
        shader.setDuration(height);
        shader.setTime(time);

        //bind texture
        shader.bindTexture(2, vignetteTexture);
        shader.bindTexture(1, waldenTexture);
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
