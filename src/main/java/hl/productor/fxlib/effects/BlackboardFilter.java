/*
 * Applies a two-step colour lookup to the first input frame. Each source channel is first remapped
 * through an overlay map, addressed by the matching blackboard texel, and then through a rise map.
 * The constructor builds the shader and three empty texture frames. drawFrame decodes the three
 * drawable bitmaps when needed, uploads them, recycles each bitmap after its upload succeeds, and
 * binds them next to the source before drawing the quad.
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

public class BlackboardFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	
	FxFrame blackboardTexture = null;
	FxFrame overlayTexture = null;
	FxFrame riseTexture = null;
	
	Bitmap blackboardBitmap = null;
	Bitmap overlayBitmap = null;
	Bitmap riseBitmap = null;
	
	/**
	 * Each flag stays true until its texture's updateFromBitmap returns true, and while any of
	 * them is true drawFrame enters the load block again on the next frame.
	 */
	boolean needBlackboardLoad = true;
	boolean needOverlayLoad = true;
	boolean needRiseLoad = true;
	
	public BlackboardFilter(){
		super();
		sourceIndex = 0;
		quad = new Quad(2,2);
		// Sampler hl_images[n] reads the texture bound to slot n in drawFrame. The rise-map reads
		// use v = 0.16666, 0.5 and 0.83333, the centres of three equal horizontal bands, one band
		// each for red, green and blue.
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
		blackboardTexture = new FxFrame();
		overlayTexture = new FxFrame();
		riseTexture = new FxFrame();
		needBlackboardLoad = true;
		needOverlayLoad = true;
		needRiseLoad = true;
	}
	@Override
    protected void drawFrame(float time) {
		//put texture & set shader image & etc.
		program.apply();
		// Load texture
		if(needBlackboardLoad || needOverlayLoad || needRiseLoad){
			// A bitmap is decoded only when none is held. If an upload fails, the decoded bitmap
			// is kept and retried on the next frame without decoding again.
			if(blackboardBitmap == null)
				blackboardBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.blackboard_1024);
			if(blackboardTexture.updateFromBitmap(blackboardBitmap, false))
			{
				// After a successful upload the bitmap is recycled and its field set to null, so
				// the decoded pixels are not kept alongside the texture.
				needBlackboardLoad = false;
				if(!blackboardBitmap.isRecycled()){
					blackboardBitmap.recycle();
					blackboardBitmap = null;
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
			
			if(riseBitmap == null)
				riseBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.rise_map);
			if(riseTexture.updateFromBitmap(riseBitmap, false))
			{
				needRiseLoad = false;
				if(!riseBitmap.isRecycled()){
					riseBitmap.recycle();
					riseBitmap = null;
				}
			}
		}
		program.setHeight(height);
		program.setTime(time);
		
		// Slot numbers match the shader's hl_images indices: 0 is the source frame, 1 the
		// blackboard, 2 the overlay map and 3 the rise map.
		program.bindTexture(3, riseTexture);
		program.bindTexture(2, overlayTexture);
		program.bindTexture(1, blackboardTexture);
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
