/*
 * Grades one source image in a single shader pass using two textures decoded from drawables: a
 * vignette map and a per-channel colour map. drawFrame uploads both on the first frames where the
 * uploads succeed, retrying a failed upload on later frames and recycling each bitmap once it is
 * uploaded. It then binds source, map and vignette to units 0, 1 and 2 and draws a full-screen
 * quad.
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

public class XproEffect extends FxEffect{
	ShaderProgram shader = null;
	Quad quad = null;
	FxFrame mapTexture = null;
	FxFrame vignetteTexture = null;
	Bitmap mapBitmap = null;
	Bitmap vignetteBitmap = null;
	boolean mapPending = true;
	boolean vignettePending = true;
	public XproEffect(){
		sourceIndex = 0;
		quad = new Quad(2F, 2F);
		// The vignette is read first, at x = d and y = the channel value, where d is the squared
		// distance from the centre: 0 at the centre, 1 at an edge midpoint and 2 at a corner. The
		// result is then remapped through the colour map, whose three rows at y 0.16666, 0.5 and
		// 0.83333 serve red, green and blue.
		shader = new ShaderProgram("","uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"void main(){\n"+
		        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
		        "vec4 textureColor = vec4(1, 1, 1, 1);\n"+
		        "textureColor = texture2D(hl_images[0], uv);\n"+
		        "vec2 tc = (2.0 * uv) - 1.0;\n"+
		        "float d = dot(tc, tc);\n"+
		        "vec2 lookup = vec2(d, textureColor.r);\n"+
		        "textureColor.r = texture2D(hl_images[2], lookup).r;\n"+
		        "lookup.y = textureColor.g;\n"+
		        "textureColor.g = texture2D(hl_images[2], lookup).g;\n"+
		        "lookup.y = textureColor.b;\n"+
		        "textureColor.b = texture2D(hl_images[2], lookup).b;\n"+
		        "vec2 red = vec2(textureColor.r, 0.16666);\n"+
		        "vec2 green = vec2(textureColor.g, 0.5);\n"+
		        "vec2 blue = vec2(textureColor.b, .83333);\n"+
		        "textureColor.r = texture2D(hl_images[1], red).r;\n"+
		        "textureColor.g = texture2D(hl_images[1], green).g;\n"+
		        "textureColor.b = texture2D(hl_images[1], blue).b;\n"+
		        "gl_FragColor = textureColor;\n"+
		        "}\n");
		mapTexture = new FxFrame();
		vignetteTexture = new FxFrame();
		mapPending = true;
		vignettePending = true;
	}
	
	@Override
	protected void drawFrame(float time)
	{
		shader.apply();
		if(mapPending||vignettePending)
		{
			if(mapBitmap==null){
				mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.xpro_map);
			}
			if(mapTexture.updateFromBitmap(mapBitmap, false)){
				mapPending = false;
				if(!mapBitmap.isRecycled()){
					mapBitmap.recycle();mapBitmap = null;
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
		// Unit numbers match the shader: 2 is the vignette, 1 the colour map and 0 the source.
		shader.bindTexture(2, vignetteTexture);
		shader.bindTexture(1, mapTexture);
		shader.bindTexture(0, textures[0]);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
		
	}
}
