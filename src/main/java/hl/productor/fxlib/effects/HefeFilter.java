/*
 * Applies a multi-lookup colour grade to one input image using three bitmap textures. While any of
 * them has not yet been uploaded to its FxFrame, drawFrame decodes the drawable resources and
 * uploads them, recycling each bitmap once its upload reports success. It then binds the metal,
 * gradient-map and edge textures to units 3, 2 and 1 and the source to unit 0, matching the
 * hl_images indices the shader reads, and draws one quad.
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

public class HefeFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame frameBufferA = null;
	FxFrame frameBufferB = null;
	FxFrame frameBufferC = null;
	Bitmap edgeBitmap = null;
	Bitmap gradientBitmap = null;
	Bitmap metalBitmap = null;
	/**
	 * Each flag stays true until updateFromBitmap returns true for its texture; while any flag is
	 * set, drawFrame runs the load block again.
	 */
	boolean needEdge = true;
	boolean needGradient = true;
	boolean needMetal = true;
	
	public HefeFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		// The source is multiplied by the edge texture, sampled at 0.4961 of the height, and each
		// channel is then remapped through its own horizontal band of the gradient map. A luma
		// weighting of 0.30/0.59/0.11 picks a further gradient sample. The lower half of the edge
		// texture (v=0.5+0.5x) then serves twice as a 2D table, first against that sample and then
		// against the metal texture.
		program = new ShaderProgram(
				""
				,"uniform sampler2D hltex1;\n"+
			     "uniform sampler2D hltex2;\n"+
			     "void main(){\n"+    
			     "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+		     
			     "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
			     "textureColor = texture2D(hl_images[0], uv);\n" +
			     "vec3 texel = textureColor.rgb;\n" +
			     "vec3 edge = texture2D(hl_images[1], vec2(uv.x,0.4961*uv.y)).rgb;\n" +
			     "texel = texel * edge;\n" +
			     "texel.r = texture2D(hl_images[2], vec2(texel.r, 0.08333)).r;\n" +
			     "texel.g = texture2D(hl_images[2], vec2(texel.g, 0.25)).g;\n" +
			     "texel.b = texture2D(hl_images[2], vec2(texel.b, 0.41666)).b;\n" +
			     "vec3 luma = vec3(0.30, 0.59, 0.11);\n" +
			     "vec3 gradSample = texture2D(hl_images[2], vec2(dot(luma, texel), 0.75)).rgb;\n" +
			     "vec3 final = vec3(1.0,1.0,1.0);\n" +
			     "final.r = texture2D(hl_images[1], vec2(gradSample.r, 0.5+0.5*texel.r)).r;\n" +
			     "final.g = texture2D(hl_images[1], vec2(gradSample.g, 0.5+0.5*texel.g)).g;\n" +
			     "final.b = texture2D(hl_images[1], vec2(gradSample.b, 0.5+0.5*texel.b)).b;\n" +
			     "vec3 metal = texture2D(hl_images[3], uv).rgb;\n" +
			     "vec3 metaled = vec3(1.0,1.0,1.0);\n" +
			     "metaled.r = texture2D(hl_images[1], vec2(metal.r, 0.5+0.5*final.r)).r;\n" +
			     "metaled.g = texture2D(hl_images[1], vec2(metal.g, 0.5+0.5*final.g)).g;\n" +
			     "metaled.b = texture2D(hl_images[1], vec2(metal.b, 0.5+0.5*final.b)).b;\n" +
			     "gl_FragColor = vec4(metaled, textureColor.a);\n" +
			     "}\n"
		);
		frameBufferA = new FxFrame();
		frameBufferB = new FxFrame();
		frameBufferC = new FxFrame();
		needEdge = true;
		needGradient = true;
		needMetal = true;
	}

	@Override
	protected void drawFrame(float time) {
		program.apply();
		
		if(needEdge || needGradient || needMetal)
		{
			if(edgeBitmap == null)edgeBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.edge_burn_hefe_soft_light);
			// A false return leaves the decoded bitmap and needEdge in place so the upload is
			// tried again on a later frame; the bitmap is recycled and dropped only after success.
			if(frameBufferA.updateFromBitmap(edgeBitmap, false))
			{
				needEdge = false;
				if(!edgeBitmap.isRecycled())
				{
					edgeBitmap.recycle();
					edgeBitmap = null;
				}
			}
			
			if(gradientBitmap == null)gradientBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.hefe_map_hefe_gradient_map);
			if(frameBufferB.updateFromBitmap(gradientBitmap, false))
			{
				needGradient = false;
				if(!gradientBitmap.isRecycled())
				{
					gradientBitmap.recycle();
					gradientBitmap = null;
				}
			}
			
			if(metalBitmap == null)metalBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.hefe_metal);
			if(frameBufferC.updateFromBitmap(metalBitmap, false))
			{
				needMetal = false;
				if(!metalBitmap.isRecycled())
				{
					metalBitmap.recycle();
					metalBitmap = null;
				}
			}
		}

		program.setDuration(height);
		program.setTime(time);
		// These unit numbers must match the shader's hl_images indices: 1 is edge, 2 is the
		// gradient map, 3 is metal and 0 is the source.
		program.bindTexture(3, frameBufferC);
		program.bindTexture(2, frameBufferB);
		program.bindTexture(1, frameBufferA);		
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}
	
	@Override
	public void setShaderParam(String key, String value) {
	}
}
