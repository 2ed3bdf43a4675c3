/*
 * Single-input colour grade on a full-screen quad: each pixel of the source at slot 0 is
 * desaturated, warmed and lifted by fixed constants.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Polaroid look: lifted blacks, warm highlights and a little less saturation. Example: black
 * (0, 0, 0) comes out as (0.06, 0.05, 0.08).
 */
public class PolaroidLutFilter extends FxEffect {
	Quad quad = null;
	ShaderProgram program = null;

	public PolaroidLutFilter() {
		sourceIndex = 0;
		quad = new Quad(2, 2);
		// White has luma 1, so s stays 1: red 0.06 + 1.04 * 0.94 is clamped to 1, green 0.05 +
		// 0.95 = 1.0, blue 0.08 + 0.9 * 0.92 = 0.908.
		program = new ShaderProgram(
				""
				, "void main(){\n" +
				"vec4 c=texture2D(hl_images[0],hlf_texcoord);\n" +
				"float l=dot(c.rgb,vec3(0.299,0.587,0.114));\n" +
				"vec3 s=mix(vec3(l),c.rgb,0.85);\n" +
				"vec3 lift=vec3(0.06,0.05,0.08);\n" +
				"vec3 warm=vec3(1.04,1.0,0.9);\n" +
				"gl_FragColor=vec4(clamp(lift+s*warm*(1.0-lift),0.0,1.0),c.a);\n" +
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
