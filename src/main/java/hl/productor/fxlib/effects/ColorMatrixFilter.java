package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Applies a fixed 4x4 colour matrix; GLSL mat4 is column-major, so each listed group of four is a
 * column, the fourth adding a small offset scaled by the source alpha.
 */
public class ColorMatrixFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame bufferA = null;
	FxFrame bufferB = null;
	public ColorMatrixFilter(){
		sourceCount = 0;
		quad = new Quad(2.0f,2.0f);
		// The last column is all zero in alpha, so the output alpha comes only from the fourth
		// column's w term, which is 1.0; every pixel keeps its source alpha.
		program = new ShaderProgram("",""
				+ "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				+ "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color = vec4(1, 1, 1, 1);\n"
				+ "color = texture2D(hl_images[0], uv);\n"
				+ "const mat4 mat = mat4(1.438, -0.062, -0.062, 0.0,\n"
				+ "-0.122, 1.378, -0.122, 0.0,\n"
				+ "-0.016, -0.016, 1.483, 0.0,\n"
				+ "-0.03, 0.05, -0.02, 1.0);\n"
				+ "gl_FragColor = mat*color;\n"
				+ "}\n");
		bufferA = new FxFrame();
		bufferB = new FxFrame();
	}

	@Override
	public void setShaderParam(String var, String val) {
	}

	@Override
	protected void drawFrame(float ts) {
		program.apply();
		program.setDuration(height);
		program.setTime(ts);
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}
	
}
