/*
 * Performs a two-image transition in which a greyscale pattern map decoded from a drawable
 * decides, per pixel, when the first image gives way to the second. drawFrame uploads the map,
 * retrying on later frames until the upload succeeds, then binds both images and the map and draws
 * a full-screen quad.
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

public class MosaicEffect extends FxEffect{
	Quad quad = null;
	ShaderProgram shader = null;
	FxFrame mosaicTexture = null;
	Bitmap mosaicBitmap = null;
	boolean mosaicPending = true;
	public MosaicEffect(){
		
		quad = new Quad(2F, 2F);
		// With t = time / duration, a pixel shows hl_images[1] once the map value there drops
		// below t; at t = 0.5, map values under 0.5 already show the second image. The map is read
		// with y flipped and without aspect correction.
		shader = new ShaderProgram("", "void main(){\n" +
					"float t=time;\n" +
					"t=t/duration;\n" +
					"vec2 uv1=hlf_texcoord;\n" +
					"vec2 muv=vec2(uv1.x,1.0-uv1.y);\n" +
					"vec4 color1=texture2D(hl_images[0],uv1);\n" +
					"vec4 color2=texture2D(hl_images[1],uv1);\n" +
					"float d=texture2D(hl_images[2],muv).x;\n" +
					"vec4 color=vec4(0,0,0,1);\n" +
					"if(d<t)\n" +
						"color=color2;\n" +
					"else\n" +
						"color=color1;\n" +
					"gl_FragColor=color;\n" +
				"}\n");
		mosaicTexture = new FxFrame();
	}
	
	@Override
	protected void drawFrame(float time)
	{
		shader.apply();
		if(mosaicPending)
		{
			if(mosaicBitmap==null){
				mosaicBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.mosaics_baiyechuang);
			}
			if(mosaicTexture.updateFromBitmap(mosaicBitmap, false)){
				mosaicPending = false;
				if(!mosaicBitmap.isRecycled()){
					mosaicBitmap.recycle();mosaicBitmap = null;
				}
			}
		}
		shader.apply();
		shader.setDuration(height);
		shader.setTime(time);
		shader.bindTexture(0, textures[0]);
		shader.bindTexture(1, textures[1]);
		shader.bindTexture(2, mosaicTexture);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
		
	}
}
