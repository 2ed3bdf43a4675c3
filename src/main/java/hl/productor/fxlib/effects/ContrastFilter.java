/*
 * Single-input colour pass on a full-screen quad: the source bound at slot 0 goes through a fixed
 * linear curve.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Contrast: colours pushed away from mid grey by a factor 1.3. Example: 0.7 becomes 0.76 and 0.3
 * becomes 0.24.
 */
public class ContrastFilter extends FxEffect {
	Quad quad = null;
	ShaderProgram program = null;

	public ContrastFilter() {
		sourceIndex = 0;
		quad = new Quad(2, 2);
		// The result is clamped, so 0.9 would give 1.02 and comes out as 1.0; alpha passes through
		// unchanged.
		program = new ShaderProgram(
				""
				, "void main(){\n" +
				"vec4 c=texture2D(hl_images[0],hlf_texcoord);\n" +
				"gl_FragColor=vec4(clamp((c.rgb-vec3(0.5))*1.3+vec3(0.5),0.0,1.0),c.a);\n" +
				"}\n"
		);
	}

	@Override
	protected void drawFrame(float time) {
		program.apply();
		program.setDuration(height);
		program.setTime(time);
		program.bindTexture(0, textures[sourceIndex]);
		quad.draw();
		program.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
	}
}
