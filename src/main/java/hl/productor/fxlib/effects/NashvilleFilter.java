/*
 * Maps each color channel of the input frame through a curve image: the channel value picks the
 * column, and red, green and blue each read their own row band of the nashville map. The map is
 * decoded and uploaded into an FxFrame on the first frame where the upload succeeds, then reused.
 * Source alpha is kept.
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

public class NashvilleFilter extends FxEffect {
	
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame nashvilleTexture = null;

	Bitmap nashvilleBitmap = null;
	/**
	 * Stays true until updateFromBitmap reports success, so a failed upload is retried on the next
	 * frame with the already decoded bitmap.
	 */
	boolean needNashville = true;

	public NashvilleFilter() {
		sourceCount = 0;
		quad = new Quad(2.0f, 2.0f);
		program = new ShaderProgram(
				"",
				"uniform sampler2D hltex1;\n"
						+ "uniform sampler2D hltex2;\n"
						+ "void main(){\n"
						+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
						+ "vec4 textureColor = vec4(1.0, 1.0, 1.0, 1.0);\n"
						+ "textureColor = texture2D(hl_images[0], uv);\n"
						+ "float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
						+ "float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
						+ "float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n"
						+ "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n" 
						+ "}\n");
		nashvilleTexture = new FxFrame();
		needNashville = true;
	}

	@Override
	public void setShaderParam(String var, String val) {
	}

	@Override
	protected void drawFrame(float ts) {
		program.apply();
		// the lookup texture is uploaded once; the bitmap is freed after a successful upload
		if (needNashville) {
			if (nashvilleBitmap == null) {
				nashvilleBitmap = BitmapFactory.decodeResource(
						VideoEditorApplication.getInstance().getResources(),
						R.drawable.nashville_map);
			}
			if (nashvilleTexture.updateFromBitmap(nashvilleBitmap, false)) {
				needNashville = false;
				if (nashvilleBitmap.isRecycled() == false) {
					nashvilleBitmap.recycle();
					nashvilleBitmap = null;
				}

			}
		}
		program.setDuration(height);
		program.setTime(ts);
		// Unit 1 must hold the map because the shader reads hl_images[1]; unit 0 is the frame
		// being filtered.
		program.bindTexture(1, nashvilleTexture);
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}
}
