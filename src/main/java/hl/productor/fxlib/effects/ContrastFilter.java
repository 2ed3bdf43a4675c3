package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Raises the contrast by 1.4 about middle grey.
 */
public class ContrastFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;

	public ContrastFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		program = new ShaderProgram(""
				,"uniform sampler2D hltex1;\n"+
			     "void main(){\n"+
			     "vec4 c=texture2D(hl_images[0],hlf_texcoord);\n"+
			     "gl_FragColor=vec4(clamp((c.rgb-vec3(0.5))*1.4+vec3(0.5),0.0,1.0),1.0);\n"+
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
