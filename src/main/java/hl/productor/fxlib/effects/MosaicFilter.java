package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Pixelates the frame into square cells of 1/40 of the width.
 */
public class MosaicFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;

	public MosaicFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		program = new ShaderProgram(""
				,"uniform sampler2D hltex1;\n"+
			     "void main(){\n"+
			     "vec2 cell=vec2(1.0/40.0);\n"+
			     "vec2 uv=(floor(hlf_texcoord/cell)+vec2(0.5))*cell;\n"+
			     "gl_FragColor=texture2D(hl_images[0],uv);\n"+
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
