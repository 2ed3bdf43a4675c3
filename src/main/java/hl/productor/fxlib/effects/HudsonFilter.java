/*
 * Colour-grades the first input image through three lookup textures that are decoded from drawable
 * resources and uploaded lazily inside drawFrame. The shader reads a background texel at the same
 * uv. It uses each of that texel's channels as x and the matching source channel as y into the
 * overlay texture. It then maps each resulting channel through the map texture, reading red, green
 * and blue from rows at y 0.16666, 0.5 and 0.83333. Each pending flag stays true until its texture
 * accepts a bitmap, after which that bitmap is recycled.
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

public class HudsonFilter extends FxEffect {
	ShaderProgram shader;
	Quad quad;
	FxFrame backgroundTex;
	FxFrame overlayTex;
	FxFrame mapTex;

	Bitmap backgroundBitmap;
	Bitmap overlayBitmap;
	Bitmap mapBitmap;

	/**
	 * While any of these is true, drawFrame runs all three decode-and-upload blocks, including
	 * those whose texture already took its bitmap, since their bitmap field is null again and gets
	 * decoded anew.
	 */
	boolean backgroundPending;
	boolean overlayPending;
	boolean mapPending;

	public HudsonFilter(){
		shader = null;
		quad = null;
		backgroundTex = null;
		overlayTex = null;
		mapTex = null;

		backgroundBitmap = null;
		overlayBitmap = null;
		mapBitmap = null;
		backgroundPending = true;
		overlayPending = true;
		mapPending = true;

		sourceIndex = 0;
		quad = new Quad(2.0f, 2.0f);

		// For a source red of 0.4 where the background texel red is 0.2, red becomes the overlay's
		// red at (0.2, 0.4), then the map's red at (that value, 0.16666).
		String fragShader =
			"uniform sampler2D hltex1;\n" +
			"uniform sampler2D hltex2;\n" +
			"void main(){\n"+
				"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
			    "vec4 textureColor = vec4(1, 1, 1, 1);\n" +
			    "textureColor = texture2D(hl_images[0], uv);\n" +
			   "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n" +
			    "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n" +
			    "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n" +
			    "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n" +
		        "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n" +
		        "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n" +
		        "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n" +
			    "gl_FragColor = textureColor;\n"+
			"}\n";

		shader = new ShaderProgram("",fragShader);
		backgroundTex = new FxFrame();
		overlayTex = new FxFrame();
		mapTex = new FxFrame();

		backgroundPending = true;
		overlayPending = true;
		mapPending = true;
	}

	@Override
	protected void drawFrame(float dt) {
		shader.apply();

		// Upload the lookup bitmaps until each texture has taken its bitmap
		if(backgroundPending || overlayPending || mapPending){
			if( backgroundBitmap == null ){
				backgroundBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.hudson_background);
			}
			// A failed upload leaves the decoded bitmap in place, so the next frame retries with
			// it instead of decoding again.
			if( backgroundTex.updateFromBitmap(backgroundBitmap, false) ){
				backgroundPending = false;
				if(!backgroundBitmap.isRecycled()){
					backgroundBitmap.recycle();
					backgroundBitmap = null;
				}
			}

			if( overlayBitmap == null ){
				overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.overlay_map);
			}
			if( overlayTex.updateFromBitmap(overlayBitmap, false) ){
				overlayPending = false;
				if(!overlayBitmap.isRecycled()){
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
			}

			if( mapBitmap == null ){
				mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.hudson_map);
			}
			if( mapTex.updateFromBitmap(mapBitmap, false) ){
				mapPending = false;
				if(!mapBitmap.isRecycled()){
					mapBitmap.recycle();
					mapBitmap = null;
				}
			}
		}

		shader.setDuration(height);
		shader.setTime(dt);

		//bind uniform
		shader.bindTexture(3, mapTex);
		shader.bindTexture(2, overlayTex);
		shader.bindTexture(1, backgroundTex);
		shader.bindTexture(0, textures[0]);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String name, String value) {

	}
}
