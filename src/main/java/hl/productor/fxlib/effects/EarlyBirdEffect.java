/*
 * Grades one source image in a single fragment-shader pass using two textures decoded from
 * drawables: a curves map holding several lookup rows, and a vignette map. drawFrame uploads both
 * on the first frames where the uploads succeed, then binds source, curves and vignette to units
 * 0, 1 and 2 and draws a full-screen quad. Inside the shader the pixel passes through a curve row,
 * then a luminance-driven row blended half and half, a fixed saturation matrix, the vignette, a
 * centre-weighted curve blend and a final curve row.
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

/**
 * EarlyBird色调。
 */
public class EarlyBirdEffect extends FxEffect{
	ShaderProgram shader = null;
	Quad quad = null;
	FxFrame curvesTexture = null;
	FxFrame vignetteTexture = null;
	Bitmap curvesBitmap = null;
	Bitmap vignetteBitmap = null;
	/**
	 * Separate flags let one texture finish uploading while the other is still being retried.
	 */
	boolean curvesPending = true;
	boolean vignettePending = true;
	public EarlyBirdEffect(){
		sourceIndex = 0;
		quad = new Quad(2F, 2F);
		// The curves rows are picked with lookup.y at 0.125, 0.375, 0.625 and 0.875, and each is
		// read per channel with lookup.x set to the current value. The vignette map is read in 2D,
		// with x the squared distance d from the centre and y the channel value. The blend weight
		// is smoothstep(0, 1.25, pow(d,1.35)/1.65). At the centre d is 0, so the row-0.625 result
		// replaces the pixel. At a corner d is 2, pow gives about 2.55 and dividing by 1.65 gives
		// about 1.55, so the weight clamps to 1 and the vignetted value is kept.
		shader = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"mat3 saturate = mat3(\n"+
				"1.210300,\n"+
				"-0.089700,\n"+
				"-0.091000,\n"+
				"-0.176100,\n"+
				"1.123900,\n"+
				"-0.177400,\n"+
				"-0.034200,\n"+
				"-0.034200,\n"+
				"1.265800);\n"+
		        "vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); \n"+
		        "vec3 desaturate = vec3(0.3, 0.59, 0.11);\n"+
		        " \n"+         
				"void main(){\n"+
		        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
		        "vec4 textureColor = vec4(1, 1, 1, 1);\n"+
		        "textureColor = texture2D(hl_images[0], uv);\n"+
		        "vec3 texel = textureColor.rgb;\n"+
		        "vec2 lookup;\n"+
		        "lookup.y = 0.125;\n"+
		        "lookup.x = texel.r;\n"+
		        "texel.r = texture2D(hl_images[1], lookup).r;\n"+
		        "lookup.x = texel.g;\n"+
		        "texel.g = texture2D(hl_images[1], lookup).g;\n"+
		        "lookup.x = texel.b;\n"+
		        "texel.b = texture2D(hl_images[1], lookup).b;\n"+
		        "float desaturatedColor;\n"+
		        "vec3 result = vec3(1.0,1.0,1.0);\n"+
		        "desaturatedColor = dot(desaturate, texel);\n"+
		        "\n"+
		        "lookup.x = desaturatedColor;\n"+
		        "lookup.y = 0.375;\n"+
		        "result.r = texture2D(hl_images[1], lookup).r;\n"+
		        "lookup.x = desaturatedColor;\n"+
		        "result.g = texture2D(hl_images[1], lookup).g;\n"+
		        "lookup.x = desaturatedColor;\n"+
		        "result.b = texture2D(hl_images[1], lookup).b;\n"+
		        "texel = saturate * mix(texel, result, 0.5);\n"+
		        "vec2 tc = (2.0 * uv) - 1.0;\n"+
		        "float d = dot(tc, tc);\n"+
		        "vec3 sampled= vec3(1.0, 1.0, 1.0);\n"+
		        "lookup.y = 0.5;\n"+
		        "lookup = vec2(d, texel.r);\n"+
		        "texel.r = texture2D(hl_images[2], lookup).r;\n"+
		        "lookup.y = texel.g;\n"+
		        "texel.g = texture2D(hl_images[2], lookup).g;\n"+
		        "lookup.y = texel.b;\n"+
		        "texel.b  = texture2D(hl_images[2], lookup).b;\n"+
		        "float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n"+
		        "lookup.x = texel.r;\n"+
		        "lookup.y = 0.625;\n"+
		        "sampled.r = texture2D(hl_images[1], lookup).r;\n"+
		        "lookup.x = texel.g;\n"+
		        "sampled.g = texture2D(hl_images[1], lookup).g;\n"+
		        "lookup.x = texel.b;\n"+
		        "sampled.b = texture2D(hl_images[1], lookup).b;\n"+
		        "texel = mix(sampled, texel, value);\n"+
		        "lookup.x = texel.r;\n"+
		        "lookup.y = 0.875;\n"+
		        "texel.r = texture2D(hl_images[1], lookup).r;\n"+
		        "lookup.x = texel.g;\n"+
		        "texel.g = texture2D(hl_images[1], lookup).g;\n"+
		        "lookup.x = texel.b;\n"+
		        "texel.b = texture2D(hl_images[1], lookup).b;\n"+
		        "gl_FragColor = vec4(texel, textureColor.a);\n"+
		        "}\n");
		curvesTexture = new FxFrame();
		vignetteTexture = new FxFrame();
		curvesPending = true;
		vignettePending = true;
	}
	
	@Override
	protected void drawFrame(float time)
	{
		shader.apply();
		// The block runs while either texture is still missing; a failed upload leaves its bitmap
		// in place for the next frame.
		if(curvesPending||vignettePending)
		{
			if(curvesBitmap==null){
				curvesBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.early_bird_curves_overlay_map_blowout_earlybird_map);
			}
			if(curvesTexture.updateFromBitmap(curvesBitmap, false)){
				curvesPending = false;
				if(!curvesBitmap.isRecycled()){
					curvesBitmap.recycle();curvesBitmap = null;
				}
			}
			if(vignetteBitmap==null){
				vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.vignette_map);
			}
			if(vignetteTexture.updateFromBitmap(vignetteBitmap, false)){
				vignettePending = false;
				if(!vignetteBitmap.isRecycled()){
					vignetteBitmap.recycle();vignetteBitmap = null;
				}
			}
		}
		
		shader.setDuration(height);
		shader.setTime(time);
		// Units must agree with the shader: hl_images[2] is the vignette, [1] the curves map and
		// [0] the source.
		shader.bindTexture(2, vignetteTexture);
		shader.bindTexture(1, curvesTexture);
		shader.bindTexture(0, textures[0]);
		
		
		
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
		
	}
	
}
