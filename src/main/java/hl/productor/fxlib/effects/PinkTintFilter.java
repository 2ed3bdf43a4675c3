/*
 * Washes the input frame toward pink by keeping 80 percent of each source channel and adding a
 * quarter of (255, 198, 223, 255)/255. A black pixel becomes about (0.25, 0.194, 0.219), alpha
 * becomes 0.8*a+0.25, and a white pixel's red reaches 1.05, above 1.0.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class PinkTintFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame bufferA = null;
	FxFrame bufferB = null;
	public PinkTintFilter(){
		sourceCount = 0;
		quad = new Quad(2.0f,2.0f);
		program = new ShaderProgram("",""
				+ "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 originColor = texture2D(hl_images[0], uv);\n"
				+ "vec4 to_add = vec4(255.0, 198.0, 223.0, 255.0)\n"
				+ ";to_add = to_add / 255.0;\n"
				+ "gl_FragColor = originColor * 0.8 + to_add / 4.0;\n"
				+ "}");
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
