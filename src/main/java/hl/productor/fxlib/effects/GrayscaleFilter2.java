/*
 * Turns the first input image to grayscale: a fragment shader reads each pixel from hl_images[0]
 * and replaces its RGB with luma, the weighted sum 0.299R + 0.587G + 0.114B, keeping alpha. The
 * constructor builds the quad and shader once, and drawFrame binds textures[0] to slot 0 and draws
 * the quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class GrayscaleFilter2 extends FxEffect {
	ShaderProgram shader;
	Quad quad;
	FxFrame sourceTex;
	FxFrame scratchTexture;
	
	public GrayscaleFilter2(){
		shader = null;
		quad = null;
		sourceTex = null;
		scratchTexture = null;
		
		sourceIndex = 0;
		quad = new Quad(2.0f, 2.0f);

		// Pure red (1, 0, 0) becomes (0.299, 0.299, 0.299), and the three weights add up to 1, so
		// white stays white.
		String fragShader =""+
			"uniform sampler2D hltex1;\n"+
			"uniform sampler2D hltex2;\n" +
			"void main(){\n"+
			    "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
			    "vec4 color = vec4(1, 1, 1, 1);\n" +
			    "vec3 color1;\n" +
			    "color = texture2D(hl_images[0], uv);\n" +
			    "color1=color.rgb;\n" +
			    "float luma = dot(color1, vec3(0.299, 0.587, 0.114));\n" +
			    "color.rgb=vec3(luma,luma,luma);\n" +
			    "gl_FragColor = color;\n"+
			"}\n";
		
		shader = new ShaderProgram("",fragShader);
		sourceTex = new FxFrame();
		scratchTexture = new FxFrame();
	}
	
	@Override
	protected void drawFrame(float dt) {
		shader.apply();
		
		shader.setDuration(height);
		shader.setTime(dt);
		
		//bind uniform
		shader.bindTexture(0, textures[0]);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String name, String value) {

	}
}
