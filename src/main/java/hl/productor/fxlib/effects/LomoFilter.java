/*
 * Gives the first input image a lomo look in two lookup stages, using textures decoded from
 * drawables and uploaded lazily in drawFrame. Each channel first goes through a row of the lomo
 * map, at y 0.16666, 0.5 and 0.8333 for red, green and blue. It then goes through the vignette
 * map, using squared distance from the image centre as x and the channel as y. Each pending flag
 * clears once its texture accepts its bitmap, which is then recycled.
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

public class LomoFilter extends FxEffect {
	ShaderProgram shader;
	Quad quad;

	FxFrame sourceTex;
	FxFrame mapTex;

	Bitmap lomoBitmap;
	Bitmap vignetteBitmap;
	boolean lomoPending;
	boolean vignettePending;

	public LomoFilter(){
		shader = null;
		quad = null;

		sourceTex = null;
		mapTex = null;

		lomoBitmap = null;
		vignetteBitmap = null;
		lomoPending = true;
		vignettePending = true;

		sourceIndex = 0;
		quad = new Quad(2.0f, 2.0f);

		// uv maps to tc in [-1, 1], so d is 0 at the centre (0.5, 0.5), 1 at the middle of an edge
		// and 2 at a corner.
		String fragShader =""+
			"uniform sampler2D hltex1;\n" +
			"uniform sampler2D hltex2;\n" +
			"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
			    "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
			    "textureColor = texture2D(hl_images[0], uv);\n" +
				"textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n" +
		        "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n" +
		        "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n" +
				"vec2 tc = (2.0 * uv) - 1.0;\n" +
		        "float d = dot(tc, tc);\n" +
		        "vec2 lookup = vec2(d, textureColor.r);\n" +
		        "textureColor.r = texture2D(hl_images[2], lookup).r;\n" +
		        "lookup.y = textureColor.g;\n" +
		        "textureColor.g = texture2D(hl_images[2], lookup).g;\n" +
		        "lookup.y = textureColor.b;\n" +
		        "textureColor.b = texture2D(hl_images[2], lookup).b;\n" +
				"gl_FragColor = textureColor;\n"+
			"}\n";

		shader = new ShaderProgram("",fragShader);
		sourceTex = new FxFrame();
		mapTex = new FxFrame();

		lomoPending = true;
		vignettePending = true;
	}

	@Override
	protected void drawFrame(float dt) {
		shader.apply();

		// Upload the lookup bitmaps until each texture has taken its bitmap
		if(lomoPending || vignettePending){
			if( lomoBitmap == null ){
				lomoBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.lomo_map);
			}
			if( sourceTex.updateFromBitmap(lomoBitmap, false) ){
				lomoPending = false;
				if(!lomoBitmap.isRecycled()){
					lomoBitmap.recycle();
					lomoBitmap = null;
				}
			}

			if( vignetteBitmap == null ){
				vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.vignette_map);
			}
			if( mapTex.updateFromBitmap(vignetteBitmap, false) ){
				vignettePending = false;
				if(!vignetteBitmap.isRecycled()){
					vignetteBitmap.recycle();
					vignetteBitmap = null;
				}
			}
		}

		shader.setDuration(height);
		shader.setTime(dt);

		//bind uniform
		shader.bindTexture(2, mapTex);
		shader.bindTexture(1, sourceTex);
		shader.bindTexture(0, textures[0]);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String name, String value) {

	}
}
