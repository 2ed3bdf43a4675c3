package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Draws its source texture unchanged (a plain texture pass).
 */
public class RawEffect extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;

	public RawEffect() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		program = new ShaderProgram(""
				,"uniform sampler2D hltex1;\n"+
			     "void main(){\n"+
			     "gl_FragColor=texture2D(hl_images[0],hlf_texcoord);\n"+
			     "}\n"
		);
	}

	@Override
	protected void drawFrame(float time) {
		program.apply();
		program.setDuration(duration);
		program.setTime(time);
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
	}
}
