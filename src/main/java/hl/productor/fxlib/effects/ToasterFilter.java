/*
 * Recolors the first input image through three lookup textures decoded from app resources during
 * drawFrame. drawFrame uploads any texture still pending and sets time and duration. It then binds
 * the source at unit 0 and the metal, curve and overlay textures at units 1 to 3, and draws a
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

public class ToasterFilter extends FxEffect {
	ShaderProgram shader = null;
	Quad quad = null;
	FxFrame metalTexture = null;
	FxFrame curveTexture = null;
	FxFrame overlayTexture = null;

	Bitmap metalBitmap = null;
	Bitmap curveBitmap = null;
	Bitmap overlayBitmap = null;
	
	/**
	 * Each flag stays true until its bitmap has been uploaded, and drawFrame retries the uploads
	 * on later frames while any flag is set.
	 */
	boolean needMetal = true;
	boolean needCurve = true;
	boolean needOverlay = true;
	
	public ToasterFilter(){
		sourceIndex = 0;
		quad = new Quad(2.0f, 2.0f);
		// Per channel, the shader first reads the metal texture at x = that channel of the metal
		// sample at (u, 0.4961 v) and y = 0.5 + 0.5 times the source channel, so a black source
		// reads y 0.5 and a white one reads y 1.0. It remaps the result through row 0.25 of the
		// curve texture. Next it uses the overlay texture, with x as the squared distance from the
		// centre (0 at the centre, 1 at edge midpoints, 2 at corners) and y as the channel. Last
		// it remaps through row 0.75 of the curve texture. Source alpha is kept.
		shader = new ShaderProgram(
				//vertex shader
				"",
				//fragment shader
				"uniform sampler2D hltex1;\n" +
						"uniform sampler2D hltex2;\n" +
						"void main(){\n" +
						"vec2 blue;\n" +
						"vec2 green;\n" +
						"vec2 red;\n" +

						"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
						"vec4 textureColor = vec4(1, 1, 1, 1);\n" +
						"textureColor = texture2D(hl_images[0], uv);\n" +
						"vec3 texel = textureColor.rgb;\n" +
						"lowp vec4 tmpvar_2;\n" +
						"tmpvar_2 = texture2D (hl_images[1], vec2(uv.x, 0.4961*uv.y));\n" +
						"lowp vec2 tmpvar_3;\n" +
						"tmpvar_3.x = tmpvar_2.r;\n" +
						"tmpvar_3.y = 0.5 + 0.5*textureColor.r;\n" +
						"texel.r = texture2D (hl_images[1], tmpvar_3).r;\n" +
						"lowp vec2 tmpvar_4;\n" +
						"tmpvar_4.x = tmpvar_2.g;\n" +
						"tmpvar_4.y = 0.5 + 0.5*textureColor.g;\n" +
						"texel.g = texture2D (hl_images[1], tmpvar_4).g;\n" +
						"lowp vec2 tmpvar_5;\n" +
						"tmpvar_5.x = tmpvar_2.b;\n" +
						"tmpvar_5.y = 0.5 + 0.5*textureColor.b;\n" +
						"texel.b = texture2D (hl_images[1], tmpvar_5).b;\n" +
						"red.x = texel.r;\n" +
						"red.y = 0.25;\n" +
						"green.x = texel.g;\n" +
						"green.y = 0.25;\n" +
						"blue.x = texel.b;\n" +
						"blue.y = 0.25;\n" +
						"texel.r = texture2D (hl_images[2], red).r;\n" +
						"texel.g = texture2D (hl_images[2], green).g;\n" +
						"texel.b = texture2D (hl_images[2], blue).b;\n" +
						"mediump vec2 tmpvar_6;\n" +
						"tmpvar_6 = ((2.0 * uv) - 1.0);\n" +
						"mediump vec2 lookup;\n" +
						"lookup.x = dot (tmpvar_6, tmpvar_6);\n" +
						"lookup.y = texel.r;\n" +
						"texel.r = texture2D(hl_images[3], lookup).r;\n" +
						"lookup.y = texel.g;\n" +
						"texel.g = texture2D(hl_images[3], lookup).g;\n" +
						"lookup.y = texel.b;\n" +
						"texel.b = texture2D(hl_images[3], lookup).b;\n" +
						"red.x = texel.r;\n" +
						"red.y = 0.75;\n" +
						"green.x = texel.g;\n" +
						"green.y = 0.75;\n" +
						"blue.x = texel.b;\n" +
						"blue.y = 0.75;\n" +
						"texel.r = texture2D (hl_images[2], red).r;\n" +
						"texel.g = texture2D (hl_images[2], green).g;\n" +
						"texel.b = texture2D (hl_images[2], blue).b;\n" +
						"gl_FragColor = vec4(texel, textureColor.a);\n" +
						"}\n"
				);

		metalTexture = new FxFrame();
		curveTexture = new FxFrame();
		overlayTexture = new FxFrame();

		//加载资源
		needMetal = true;
		needCurve = true;
		needOverlay = true;
	}

	@Override
	protected void drawFrame(float time) {
		shader.apply();

		// load textures
		if (needMetal||needCurve||needOverlay) {
			if(metalBitmap==null){
				metalBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.toaster_metal_toaster_soft_light);
			}
			// 上传成功后回收bitmap
			if(metalTexture.updateFromBitmap(metalBitmap,false)){
				needMetal = false;
				if(!metalBitmap.isRecycled()){
					metalBitmap.recycle();
					metalBitmap = null;
				}
			}
			
			if(curveBitmap==null){
				curveBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.toaster_curves_toaster_color_shift);
			}
			if(curveTexture.updateFromBitmap(curveBitmap,false)){
				needCurve = false;
				if(!curveBitmap.isRecycled()){
					curveBitmap.recycle();
					curveBitmap = null;
				}
			}
			
			if(overlayBitmap == null){
				overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.toaster_overlay_map_warm);
			}

			if(overlayTexture.updateFromBitmap(overlayBitmap,false)){
				needOverlay = false;
				if(!overlayBitmap.isRecycled()){
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
			}
		}

		//update parameters
		shader.setDuration(height);
		shader.setTime(time);

		//bind texture
		shader.bindTexture(3, overlayTexture);
		shader.bindTexture(2, curveTexture);
		shader.bindTexture(1, metalTexture);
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
