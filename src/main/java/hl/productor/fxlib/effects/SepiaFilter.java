/*
 * Turns the input frame sepia: each output channel is a fixed weighted sum of the source red,
 * green and blue, capped at 1.0, with source alpha kept.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class SepiaFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame bufferA = null;
	FxFrame bufferB = null;
	public SepiaFilter(){
		sourceCount = 0;
		quad = new Quad(2.0f,2.0f);
		// Only the upper bound is clamped, since inputs in 0..1 and positive weights cannot go
		// below 0. White gives 1.351, 1.203 and 0.937, so red and green cap at 1.0; a gray of 0.5
		// gives about 0.676, 0.602 and 0.469.
		program = new ShaderProgram("",""
				+ "void main() // all fragment shaders define a main() function\n"
				+ "{\n"
				+ "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
				+ "  vec4 originColor = texture2D(hl_images[0], textureCoordinates.xy);\n"
				+ "  \n"
				+ "  float pixR = originColor.r;\n"
				+ "  float pixG = originColor.g;\n"
				+ "  float pixB = originColor.b;\n"
				+ "  float newR = 0.393 * pixR + 0.769 * pixG + 0.189 * pixB;  \n"
				+ "  float newG = 0.349 * pixR + 0.686 * pixG + 0.168 * pixB;  \n"
				+ "  float newB = 0.272 * pixR + 0.534 * pixG + 0.131 * pixB;  \n"
				+ "  \n"
				+ "  newR = newR <= 1.0 ? newR : 1.0;\n"
				+ "  newG = newG <= 1.0 ? newG : 1.0;\n"
				+ "  newB = newB <= 1.0 ? newB : 1.0;\n"
				+ "  \n"
				+ "  gl_FragColor = vec4(newR, newG, newB, originColor.a);\n"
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
