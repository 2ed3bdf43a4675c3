/*
 * Recolours one input image through a per-channel lookup table held in a bitmap. Until the upload
 * succeeds, each frame decodes the table resource if needed and uploads it into an FxFrame. After
 * that, drawFrame only binds the table to unit 1 and the source to unit 0 and draws one quad.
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

public class LutFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame frameBuffer = null;
	Bitmap lutBitmap = null;
	boolean needsLoad = true;
	
	public LutFilter() {
		sourceIndex = 0;
		quad = new Quad(2, 2);
		// Each channel value is the x coordinate into its own band of the table: red at v 0.16666,
		// green at 0.5 and blue at 0.83333, the middles of three equal bands. Alpha comes straight
		// from the source.
		program = new ShaderProgram(
				""
				,"uniform sampler2D hltex1;\n"+
			     "uniform sampler2D hltex2;\n"+
			     "void main(){\n"+    
			     "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+		     
			     "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
			     "textureColor = texture2D(hl_images[0], uv);\n" +
			     "float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
			     "float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
			     "float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n" +
			     "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n" +
			     "}\n"
		);
		frameBuffer = new FxFrame();
		needsLoad = true;
	}

	@Override
	protected void drawFrame(float time) {
		program.apply();

		if(needsLoad)
		{
			if(lutBitmap == null)lutBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.map_1977);
			// On failure the bitmap is kept and needsLoad stays true, so the next frame retries
			// the upload without decoding again.
			if(frameBuffer.updateFromBitmap(lutBitmap, false))
			{
				needsLoad = false;
				if(!lutBitmap.isRecycled())
				{
					lutBitmap.recycle();
					lutBitmap = null;
				}
			}
		}

		program.setDuration(height);
		program.setTime(time);
		program.bindTexture(1, frameBuffer);
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}
	
	@Override
	public void setShaderParam(String key, String value) {
	}
}
