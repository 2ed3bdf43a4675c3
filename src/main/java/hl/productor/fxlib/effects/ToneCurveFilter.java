/*
 * Maps each color channel of the first input image through a curve texture loaded from a resource,
 * keeping alpha. drawFrame uploads the curve until an upload succeeds, then binds the source at
 * unit 0 and the curve at unit 1 and draws a full-screen quad.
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

public class ToneCurveFilter extends FxEffect {
	ShaderProgram shader = null;
	Quad quad = null;
	FxFrame curveTexture = null;
	FxFrame spareTexture = null;

	Bitmap curveBitmap = null;
	boolean needCurve = true;
	
	public ToneCurveFilter()
	{
		sourceIndex = 0;
		quad = new Quad(2.0f, 2.0f);
		// Each channel value is used as the x coordinate on row y = 0 of the curve texture and
		// replaced by that texel's matching channel. For example, red 0.5 becomes the red of the
		// curve texel at (0.5, 0).
		shader = new ShaderProgram(
				//vertex shader
				"",
				//fragment shader
				"uniform sampler2D hltex1;\n" +
						"uniform sampler2D hltex2;\n" +

						"void main(){\n" +
						"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
						"vec4 textureColor = vec4(1, 1, 1, 1);\n" +
						"textureColor = texture2D(hl_images[0], uv);\n" +
						"float redCurveValue = texture2D(hl_images[1], vec2(textureColor.r, 0.0)).r;\n" +
						"float greenCurveValue = texture2D(hl_images[1], vec2(textureColor.g, 0.0)).g;\n" +
						"float blueCurveValue = texture2D(hl_images[1], vec2(textureColor.b, 0.0)).b;\n" +
						"gl_FragColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, textureColor.a);\n" +
						"}\n"
				);

		curveTexture = new FxFrame();
		spareTexture = new FxFrame();

		needCurve = true;
	}

	@Override
	protected void drawFrame(float time) {
		shader.apply();

		// load textures
		if (needCurve) {
			if(curveBitmap==null){
				curveBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.tonecurve256);
			}
			// needCurve and the bitmap are cleared only after a successful upload, so a failed
			// upload is retried with the same bitmap on the next frame.
			if(curveTexture.updateFromBitmap(curveBitmap,false)){
				needCurve = false;
				if(!curveBitmap.isRecycled()){
					curveBitmap.recycle();
					curveBitmap = null;
				}
			}
		}

		//update parameters
		shader.setDuration(height);
		shader.setTime(time);

		//bind texture
		shader.bindTexture(1, curveTexture);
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
