/*
 * Recolours the first input image through a single-row curve texture decoded from the kelvin_map
 * drawable. The shader takes each source channel as x at y 0.5, reads the same channel back, and
 * keeps the source alpha. drawFrame uploads the bitmap into sourceTex on first use, retrying each
 * frame until the upload succeeds. It then binds that texture at slot 1 beside textures[0] at slot
 * 0.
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

public class KelvinFilter extends FxEffect {
	ShaderProgram shader;
	Quad quad;
	FxFrame sourceTex;

	Bitmap kelvinBitmap;
	boolean kelvinPending;

	public KelvinFilter(){
		shader = null;
		quad = null;
		sourceTex = null;
		kelvinBitmap = null;
		kelvinPending = true;

		sourceIndex = 0;
		quad = new Quad(2.0f, 2.0f);

		// A green value of 0.25 becomes the green of the curve texel at (0.25, 0.5); the three
		// channels are looked up independently of each other.
		String fragShader =""+
			"uniform sampler2D hltex1;\n"+
			"uniform sampler2D hltex2;\n" +
			"void main(){\n"+
			    "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
			    "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
			    "textureColor = texture2D(hl_images[0], uv);\n" +
			    "vec2 lookup;\n" +
		        "lookup.y = 0.5;\n" +
		        "lookup.x = textureColor.r;\n" +
		        "float rValue = texture2D(hl_images[1], lookup).r;\n" +
		        "lookup.x = textureColor.g;\n" +
		        "float gValue = texture2D(hl_images[1], lookup).g;\n" +
		        "lookup.x = textureColor.b;\n" +
		        "float bValue = texture2D(hl_images[1], lookup).b;\n" +

			    "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n"+
			"}\n";

		shader = new ShaderProgram("",fragShader);
		sourceTex = new FxFrame();
		kelvinPending = true;
	}

	@Override
	protected void drawFrame(float dt) {
		shader.apply();

		if(kelvinPending){
			if( kelvinBitmap == null ){
				kelvinBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.kelvin_map);
			}
			// On success the bitmap is recycled and the flag cleared, so later frames skip
			// decoding and uploading entirely.
			if( sourceTex.updateFromBitmap(kelvinBitmap, false) ){
				kelvinPending = false;
				if(!kelvinBitmap.isRecycled()){
					kelvinBitmap.recycle();
					kelvinBitmap = null;
				}
			}
		}

		shader.setDuration(height);
		shader.setTime(dt);

		//bind uniform
		shader.bindTexture(1, sourceTex);
		shader.bindTexture(0, textures[0]);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String name, String value) {

	}
}
