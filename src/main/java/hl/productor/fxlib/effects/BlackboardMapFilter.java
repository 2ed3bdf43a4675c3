/*
 * Recolors the input frame through three lookup images held in texture units 1 to 3. For each
 * channel, the blackboard image value at the pixel and the source value pick a texel in the
 * overlay map, and that result is then looked up again in one band of the amaro map. drawFrame
 * decodes the three drawables from app resources on first use and uploads them into FxFrame
 * textures. Once an upload reports success, it clears the matching need flag and recycles that
 * bitmap. Later frames only bind textures and draw the quad.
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

public class BlackboardMapFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame blackboardTexture = null;
	FxFrame overlayTexture = null;
	FxFrame amaroTexture = null;
	
	Bitmap blackboardBitmap = null;
	Bitmap overlayBitmap = null;
	Bitmap amaroBitmap = null;
	/**
	 * Each flag stays true until its texture upload succeeds, and drawFrame runs the
	 * decode-and-upload block while any of the three is true.
	 */
	boolean needBlackboard = true;
	boolean needOverlay = true;
	boolean needAmaro = true;
	
	public BlackboardMapFilter(){
		sourceCount = 0;
		quad = new Quad(2.0f,2.0f);
		// The overlay lookup takes x from the blackboard texel and y from the source: a source red
		// of 0.3 under a blackboard red of 0.8 reads the overlay red at (0.8, 0.3). The amaro
		// lookups use rows 0.16666, 0.5 and 0.83333, the centres of three equal horizontal bands,
		// for red, green and blue. Source alpha passes through unchanged.
		program = new ShaderProgram("",
		"uniform sampler2D hltex1;\n"+
		"uniform sampler2D hltex2;\n"+
		"void main(){\n"+
		"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
		"vec4 textureColor = vec4(1, 1, 1, 1);\n"+
		"textureColor = texture2D(hl_images[0], uv);\n"+
		"vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"+
		"textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"+
		"textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"+
		"textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"+
		"textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"+
		"textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"+
		"textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"+
		"gl_FragColor = textureColor;\n"+
		"}\n");
		blackboardTexture = new FxFrame();
		overlayTexture = new FxFrame();
		amaroTexture = new FxFrame();
		needBlackboard = true;
		needOverlay = true;
		needAmaro = true;
	}

	@Override
	public void setShaderParam(String var, String val) {
	}

	@Override
	protected void drawFrame(float ts) {
		program.apply();
		// lookup textures are uploaded once; each bitmap is freed after a successful upload
		if(needBlackboard || needOverlay || needAmaro){
			if(blackboardBitmap == null){
				blackboardBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.blackboard_1024);
			}
			if(blackboardTexture.updateFromBitmap(blackboardBitmap, false)){
				needBlackboard = false;
				if(blackboardBitmap.isRecycled() == false){
					blackboardBitmap.recycle();
					blackboardBitmap = null;
				}
			}
			if(overlayBitmap == null){
				overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.overlay_map);
			}
			if(overlayTexture.updateFromBitmap(overlayBitmap, false)){
				needOverlay = false;
				if(overlayBitmap.isRecycled() == false){
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
			}
			if(amaroBitmap == null){
				amaroBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.amaro_map);
			}
			if(amaroTexture.updateFromBitmap(amaroBitmap, false)){
				needAmaro = false;
				if(amaroBitmap.isRecycled() == false){
					amaroBitmap.recycle();
					amaroBitmap = null;
				}
			}
		}
		program.setDuration(height);
		program.setTime(ts);
		// Unit numbers must match the hl_images indices in the shader: 0 is the source, 1 the
		// blackboard, 2 the overlay and 3 the amaro map.
		program.bindTexture(3, amaroTexture);
		program.bindTexture(2, overlayTexture);
		program.bindTexture(1, blackboardTexture);
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}

}
