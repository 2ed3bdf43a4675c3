/*
 * Applies a vintage colour grade to the frame in texture slot 0 in one full-screen shader pass.
 * Three lookup images decoded from app drawables are uploaded into FxFrame textures while any load
 * flag is still set. They are bound at slots 1 to 3, and the shader remaps the source through them
 * using its colour values and position. The result keeps the source alpha. No parameters are
 * accepted.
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

public class VintageFilterEffect extends FxEffect{
    // for render
    ShaderProgram vignetteShader=null;
    Quad quadMesh=null;
    FxFrame vignetteMap=null;
    FxFrame softLightMap=null;
    FxFrame curvesMap=null;

    // for texture map
    Bitmap vignetteBitmap=null;
    Bitmap softLightBitmap=null;
    Bitmap curvesBitmap=null;
    /**
     * Each flag stays true until its own upload succeeds. While any of them is true, drawFrame
     * runs all three decode-and-upload steps.
     */
    boolean loadVignette=true;
    boolean loadSoftLight=true;
    boolean loadCurves=true;

    public VintageFilterEffect(){
        // Get input from texture 0
        sourceIndex=0;
        quadMesh=new Quad(2.0f,2.0f);
        // In the fragment shader, d is the squared distance of uv from the centre in -1..1 space:
        // 0 at the centre and 2 at a corner. It selects the column of the first slot 1 lookups.
        // The colour is then mixed 32% toward a fixed tint plus luminance and clamped to 0..1
        // before the slot 2 lookups. The slot 3 lookups use one row per channel.
        vignetteShader=new ShaderProgram(
                "",
                "uniform sampler2D hltex1;\n"+
                        "uniform sampler2D hltex2;\n"+
                "void main(){\n"+
                        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
                        "vec4 textureColor = vec4(1, 1, 1, 1);\n"+
                        "textureColor = texture2D(hl_images[0], uv);\n"+
                        "vec3 texel = textureColor.rgb;\n"+
                        "vec2 tc = (2.0 * uv) - 1.0;\n"+
                        "float d = dot(tc, tc);\n"+
                        "vec2 lookup = vec2(d, texel.r*0.498);\n"+
                        "texel.r = texture2D(hl_images[1], lookup).r;\n"+
                        "lookup.y = 0.498*texel.g;\n"+
                        "texel.g = texture2D(hl_images[1], lookup).g;\n"+
                        "lookup.y = 0.498*texel.b;\n"+
                        "texel.b = texture2D(hl_images[1], lookup).b;\n"+
                        "vec3 rgbPrime = vec3(0.1019, 0.0, 0.0); \n"+
                        "float m = dot(vec3(0.3, 0.59, 0.11), texel.rgb) - 0.03058;\n"+
                        "texel = mix(texel, rgbPrime + m, 0.32);\n"+
                        "vec3 metal = texture2D(hl_images[1], vec2(uv.x, 0.50195+uv.y*0.498)).rgb;\n"+
                        "texel = max(vec3(0.0,0.0,0.0),texel);\n"+
                        "texel = min(vec3(1.0,1.0,1.0),texel);\n"+
                        "texel.r = texture2D(hl_images[2], vec2(metal.r, 0.5+texel.r*0.5)).r;\n"+
                        "texel.g = texture2D(hl_images[2], vec2(metal.g, 0.5+texel.g*0.5)).g;\n"+
                        "texel.b = texture2D(hl_images[2], vec2(metal.b, 0.5+texel.b*0.5)).b;\n"+
                        "texel = texel * texture2D(hl_images[2], vec2(uv.x, uv.y*0.4961)).rgb;\n"+
                        "texel.r = texture2D(hl_images[3], vec2(texel.r, 0.16666)).r;\n"+
                        "texel.g = texture2D(hl_images[3], vec2(texel.g, 0.5)).g;\n"+
                        "texel.b = texture2D(hl_images[3], vec2(texel.b, 0.83333)).b;\n"+
                        "gl_FragColor = vec4(texel, textureColor.a);\n"+
                "}\n"
        );
        vignetteMap=new FxFrame();
        softLightMap=new FxFrame();
        curvesMap=new FxFrame();

        loadVignette=true;
        loadSoftLight=true;
        loadCurves=true;
    }

    @Override
    protected void drawFrame(float time) {
        vignetteShader.apply();
        if (loadVignette||loadSoftLight||loadCurves){
            // A missing bitmap, either never decoded or recycled after an earlier upload, is
            // decoded again from its drawable.
            if (vignetteBitmap==null){
                vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.vignette_map_sutro_metal);
            }
            if (vignetteMap.updateFromBitmap(vignetteBitmap, false)){
                loadVignette=false;
                // After a successful upload, the decoded copy is recycled and nulled to free its
                // memory, since the texture now holds the data.
                if (!vignetteBitmap.isRecycled()){
                    vignetteBitmap.recycle();
                    vignetteBitmap=null;
                }
            }

            if (softLightBitmap==null){
                softLightBitmap= BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.soft_light_sutro_edge_burn);
            }
            if(softLightMap.updateFromBitmap(softLightBitmap,false)){
                loadSoftLight=false;
                if (!softLightBitmap.isRecycled()){
                    softLightBitmap.recycle();
                    softLightBitmap=null;
                }
            }

            if (curvesBitmap==null){
                curvesBitmap= BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.sutro_curves);
            }
            if(curvesMap.updateFromBitmap(curvesBitmap,false)){
                loadCurves=false;
                if (!curvesBitmap.isRecycled()){
                    curvesBitmap.recycle();
                    curvesBitmap=null;
                }
            }
        }

        // Bind the lookup maps and the source frame
        vignetteShader.setDuration(height);
        vignetteShader.setTime(time);
        // Slot numbers must match the hl_images indices in the shader: 0 is the source frame, 1
        // the vignette map, 2 the soft-light map and 3 the curves map.
        vignetteShader.bindTexture(3,curvesMap);
        vignetteShader.bindTexture(2,softLightMap);
        vignetteShader.bindTexture(1,vignetteMap);
        vignetteShader.bindTexture(0, textures[0]);
        quadMesh.draw();
        vignetteShader.unbind();
    }

    @Override
    public void setShaderParam(String paramName, String path) {

    }
}
