/*
 * Performs a transition between two images in which each pixel switches from the first image to
 * the second once the transition time passes the value of a greyscale map at that point. The map
 * is decoded from a drawable and uploaded on the first frame where the upload succeeds. Its
 * coordinates are scaled toward the centre so the pattern keeps its proportions on non-square
 * targets.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**************************************************************************************************
 * Dissolve Mosaic Effect is different from general mosaic effect: the mosaic map is corrected
 * for the aspect ratio of the render target.
 * 
 **************************************************************************************************/
public class DissolveMosaicEffect extends FxEffect{
	Quad quad = null;
	ShaderProgram shader = null;
	FxFrame dissolveTexture = null;
	Bitmap dissolveBitmap = null;
	boolean dissolvePending = true;
	public DissolveMosaicEffect(){
		
		quad = new Quad(2F, 2F);
		// t is time divided by duration, and a pixel shows hl_images[1] when the map's red value
		// is below t. For a 1080x1920 target the ratio is 0.5625, so muv.x 0..1 is squeezed to
		// 0.21875..0.78125 and only the central band of the map is used; wide targets squeeze
		// muv.y instead.
		shader = new ShaderProgram("",	"varying vec2 screenPosition;\n" +
			"void main(){\n" +"float t=time;\n" +
								"t=t/duration;\n" +
								"vec2 uv1=hlf_texcoord;\n" +
								"vec2 muv=vec2(uv1.x,1.0-uv1.y);\n" +
								"float width_divide_height = hl_target_size.x / hl_target_size.y;\n" +
								"if(width_divide_height < 1.0){" +
									"muv.x = (muv.x - 0.5) * width_divide_height + 0.5; \n" +
								"}else if(width_divide_height > 1.0){ \n" +
									"muv.y = (muv.y - 0.5) / width_divide_height + 0.5; \n" +
								"}" +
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
		dissolveTexture = new FxFrame();
	}
	
	@Override
	protected void drawFrame(float time)
	{
		shader.apply();
		DebugLog.logInfo("DissolveMosaic" , "DissolveMosaicsEffect OnRender begin!");
		if(dissolvePending)
		{
			if(dissolveBitmap==null){
				DebugLog.logInfo("DissolveMosaic" , "DissolveMosaicsEffect load datamap begin!");
				dissolveBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.dissolve_mosaics_pic);
			}
			// Retries on every frame until the upload succeeds; only then is the bitmap recycled
			// and the pending flag cleared.
			if(dissolveTexture.updateFromBitmap(dissolveBitmap, false)){
				DebugLog.logInfo("DissolveMosaic" , "DissolveMosaicsEffect updateFromBitmap success!");
				dissolvePending = false;
				if(!dissolveBitmap.isRecycled()){
					dissolveBitmap.recycle();dissolveBitmap = null;
				}
			}
		}
		shader.apply();
		shader.setDuration(height);
		shader.setTime(time);
		// Texture units line up with hl_images: the outgoing and incoming images go on 0 and 1,
		// the map on 2.
		shader.bindTexture(0, textures[0]);
		shader.bindTexture(1, textures[1]);
		shader.bindTexture(2, dissolveTexture);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
		
	}
}
