/*
 * Applies a colour grade to one source image in a single fragment-shader pass, using a lookup
 * texture decoded from a drawable resource. The constructor builds a full-screen quad, the shader
 * and an empty FxFrame. drawFrame uploads the lookup bitmap on the first frame where the upload
 * succeeds, then binds the source and the lookup texture and draws the quad. In the shader each
 * pixel passes through several rows of that lookup texture in turn, with a fixed colour matrix and
 * a centre-weighted blend between the passes.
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

public class BrannanEffect extends FxEffect{
	ShaderProgram shader = null;
	Quad quad = null;
	FxFrame lutTexture = null;
	Bitmap lutBitmap = null;
	/**
	 * Stays true until the lookup bitmap has been uploaded; drawFrame retries the upload on every
	 * frame while it is true.
	 */
	boolean lutPending = true;
	public BrannanEffect(){
		sourceIndex = 0;
		quad = new Quad(2F, 2F);
		// Each lookup sets lookup.y to pick a row of the lookup texture and lookup.x to the
		// channel value, so a red of 0.2 is replaced by the red of the texel at (0.2, row). The
		// blend weight is smoothstep(0,1,d), with d the squared distance from the centre in -1..1
		// space. At the centre d is 0, so the row-0.3 result is used alone. At the middle of an
		// edge d reaches 1, and the matrix output is kept unchanged.
		shader = new ShaderProgram("","uniform sampler2D hltex1;\n"+
				"uniform sampler2D hltex2;\n"+
				"mat3 saturateMatrix = mat3(\n"+
				"1.105150,\n"+
				"-0.044850,\n"+
				"-0.046000,\n"+
				"-0.088050,\n"+
				"1.061950,\n"+
				"-0.089200,\n"+
				"-0.017100,\n"+
				"-0.017100,\n"+
				"1.132900);\n"+
		        " \n"+
		        "vec3 luma = vec3(0.3, 0.59, 0.11);\n"+
		        "\n"+
				"void main(){\n"+
		        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
		        "vec4 textureColor = vec4(1, 1, 1, 1);\n"+
		        "textureColor = texture2D(hl_images[0], uv);\n"+
		        "vec3 texel = textureColor.rgb;\n"+
		        "vec2 lookup;\n"+
		        "lookup.y = 0.1;\n"+
		        "lookup.x = texel.r;\n"+
		        "texel.r = texture2D(hl_images[1], lookup).r;\n"+
		        "lookup.x = texel.g;\n"+
		        "texel.g = texture2D(hl_images[1], lookup).g;\n"+
		        "lookup.x = texel.b;\n"+
		        "texel.b = texture2D(hl_images[1], lookup).b;\n"+
		        "texel = saturateMatrix * texel;\n"+
		        "\n"+
		        "vec2 tc = (2.0 * uv) - 1.0;\n"+
		        "float d = dot(tc, tc);\n"+
		        "vec3 sampled= vec3(1.0, 1.0, 1.0);\n"+
		        "lookup.y = 0.3;\n"+
		        "lookup.x = texel.r;\n"+
		        "sampled.r = texture2D(hl_images[1], lookup).r;\n"+
		        "lookup.x = texel.g;\n"+
		        "sampled.g = texture2D(hl_images[1], lookup).g;\n"+
		        "lookup.x = texel.b;\n"+
		        "sampled.b = texture2D(hl_images[1], lookup).b;\n"+
		        "float value = smoothstep(0.0, 1.0, d);\n"+
		        "texel = mix(sampled, texel, value);\n"+
		        "\n"+
		        "lookup.x = texel.r;\n"+
		        "lookup.y = 0.5;\n"+
		        "texel.r = texture2D(hl_images[1], lookup).r;\n"+
		        "lookup.x = texel.g;\n"+
		        "texel.g = texture2D(hl_images[1], lookup).g;\n"+
		        "lookup.x = texel.b;\n"+
		        "texel.b = texture2D(hl_images[1], lookup).b;\n"+
		        "\n"+
		        "lookup.x = dot(texel, luma);\n"+
		        "lookup.y = 0.7;\n"+
		        "texel.r = mix(texture2D(hl_images[1], lookup).r, texel.r, 0.5);\n"+
		        "texel.g = mix(texture2D(hl_images[1], lookup).g, texel.g, 0.5);\n"+
		        "texel.b = mix(texture2D(hl_images[1], lookup).b, texel.b, 0.5);\n"+
		        "\n"+
		        "lookup.x = texel.r;\n"+
		        "lookup.y = 0.9;\n"+
		        "texel.r = texture2D(hl_images[1], lookup).r;\n"+
		        "lookup.x = texel.g;\n"+
		        "texel.g = texture2D(hl_images[1], lookup).g;\n"+
		        "lookup.x = texel.b;\n"+
		        "texel.b = texture2D(hl_images[1], lookup).b;\n"+
		        "gl_FragColor = vec4(texel, textureColor.a);\n"+
		        "}\n");
		lutTexture = new FxFrame();
		lutPending = true;
	}
	
	@Override
	protected void drawFrame(float time)
	{
		shader.apply();
		if(lutPending)
		{
			if(lutBitmap==null){
				lutBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.brannan_process_brannan_blowout_contrast_luma_screen);
			}
			// On success the decoded pixels are no longer needed, so the bitmap is recycled and
			// dropped; on failure it is kept for the next frame's attempt.
			if(lutTexture.updateFromBitmap(lutBitmap, false)){
				lutPending = false;
				if(!lutBitmap.isRecycled()){
					lutBitmap.recycle();lutBitmap = null;
				}
			}
		}
		shader.setDuration(height);
		shader.setTime(time);
		// Unit numbers must match the hl_images indices the shader reads: 1 for the lookup
		// texture, 0 for the source.
		shader.bindTexture(1, lutTexture);
		shader.bindTexture(0, textures[0]);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
		
	}
	
}
