/*
 * Tints the first input image towards light blue: each output value is 0.8 of the source plus a
 * third of (136, 177, 255, 255) / 255. The result is drawn on a 2 by 2 quad with textures[0] at
 * slot 0.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class TintFilter extends FxEffect {
	ShaderProgram shader;
	Quad quad;
	FxFrame inputTexture;
	FxFrame scratchTexture;
	
	public TintFilter(){
		shader = null;
		quad = null;
		inputTexture = null;
		scratchTexture = null;
		
		sourceIndex = 0;
		quad = new Quad(2.0f, 2.0f);

		// An opaque black pixel becomes about (0.178, 0.231, 0.333, 1.133); the added blue and
		// alpha push results past 1 for bright input.
		String fragShader =""+
			"void main(){\n"+
				"\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
				"\tvec4 originColor = texture2D(hl_images[0], uv);\n" +
				"\tvec4 to_add = vec4(136.0, 177.0, 255.0, 255.0);\n" +
				"\tto_add = to_add / 255.0;\n" +
				"\tgl_FragColor = originColor * 0.8 + to_add / 3.0;\n"+
			"}\n";
		
		shader = new ShaderProgram("",fragShader);
		inputTexture = new FxFrame();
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
