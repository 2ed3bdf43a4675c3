/*
 * Applies a two-step colour lookup to the first input frame. Each source channel is remapped
 * through an overlay map, addressed by the matching vignette texel, and then through the sierra
 * map. The constructor builds the shader and three empty texture frames. drawFrame decodes the
 * vignette, overlay and map bitmaps when needed, uploads each one, recycles a bitmap once its
 * upload succeeds, and binds all three next to the source before drawing.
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

public class SierraVignetteFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	
	FxFrame vignetteTexture = null;
	FxFrame overlayTexture = null;
	FxFrame mapTexture = null;
	
	Bitmap vignetteBitmap = null;
	Bitmap overlayBitmap = null;
	Bitmap mapBitmap = null;

	/**
	 * A flag is cleared only when the matching updateFromBitmap returns true; while any flag is
	 * still set, the load block runs again on the next frame.
	 */
	boolean needVignetteLoad = true;
	boolean needOverlayLoad = true;
	boolean needMapLoad = true;

	public SierraVignetteFilter(){
		super();
		sourceIndex = 0;
		quad = new Quad(2,2);
		// The second lookup picks its row by channel: v = 0.16666 for red, 0.5 for green and
		// 0.83333 for blue, the centres of three equal bands in the map texture.
		program = new ShaderProgram("",
				"uniform sampler2D hltex1;\n" + "uniform sampler2D hltex2;\n"
					+ "void main(){\n" 
					+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
					+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
					+ "textureColor = texture2D(hl_images[0], uv);\n"
					+ "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"
					+ "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"  
					+ "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"
					+ "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"
					+ "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"  
					+ "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"
					+ "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"
					+ "gl_FragColor = textureColor;\n}\n");
		
		vignetteTexture = new FxFrame();
		overlayTexture = new FxFrame();
		mapTexture = new FxFrame();
		
		needVignetteLoad = true;
		needOverlayLoad = true;
		needMapLoad = true;
	}

	@Override
    protected void drawFrame(float time) {
		//put texture & set shader image & etc.
		program.apply();
		// Load texture
		if(needVignetteLoad || needOverlayLoad || needMapLoad){
			// Decoding happens only when no bitmap is held, so a failed upload keeps the decoded
			// pixels and retries them on the next frame.
			if(vignetteBitmap == null)
				vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.sierra_vignette);
			if(vignetteTexture.updateFromBitmap(vignetteBitmap, false))
			{
				needVignetteLoad = false;
				// Once uploaded, the bitmap is recycled and its field set to null so the decoded
				// copy is not kept.
				if(!vignetteBitmap.isRecycled()){
					vignetteBitmap.recycle();
					vignetteBitmap = null;
				}
			}
			
			if(overlayBitmap == null)
				overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.overlay_map);
			if(overlayTexture.updateFromBitmap(overlayBitmap, false))
			{
				needOverlayLoad = false;
				if(!overlayBitmap.isRecycled()){
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
			}
			
			if(mapBitmap == null)
				mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.sierra_map);
			if(mapTexture.updateFromBitmap(mapBitmap, false))
			{
				needMapLoad = false;
				if(!mapBitmap.isRecycled()){
					mapBitmap.recycle();
					mapBitmap = null;
				}
			}
		}
		program.setHeight(height);
		program.setTime(time);
		
		// Each slot index equals the shader's hl_images index: map 3, overlay 2, vignette 1,
		// source 0.
		program.bindTexture(3, mapTexture);
		program.bindTexture(2, overlayTexture);
		program.bindTexture(1, vignetteTexture);
		program.bindTexture(0, textures[sourceIndex]);
		quad.draw();
		//release shader & etc.
		program.unbind();
	}
	
	@Override
	public void setShaderParam(String name, String value){
		//this effect has no adjustable parameters
	}
}
