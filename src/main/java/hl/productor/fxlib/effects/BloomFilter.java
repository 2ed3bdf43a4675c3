/*
 * Single-input pass drawn on a full-screen 2 by 2 quad: drawFrame applies the fragment-only
 * program, the vertex source left empty, and binds the source texture at slot 0.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Bloom: the bright parts glow. Pixels brighter than 0.6 from a 3 by 3 neighbourhood, 4 pixels
 * apart, are averaged and added on top of the picture.
 */
public class BloomFilter extends FxEffect {
	Quad quad = null;
	ShaderProgram program = null;

	public BloomFilter() {
		sourceIndex = 0;
		quad = new Quad(2, 2);
		// Example: a neighbour of 0.9 gives an excess of 0.3; nine such neighbours add 0.3 * 9 / 9
		// * 1.5 = 0.45 to the base, and the sum is clamped at 1.
		program = new ShaderProgram(
				""
				, "void main(){\n" +
				"vec2 uv=hlf_texcoord;\n" +
				"vec2 px=4.0/hl_target_size;\n" +
				"vec4 base=texture2D(hl_images[0],uv);\n" +
				"vec3 glow=vec3(0.0);\n" +
				"for(int i=-1;i<=1;i++){\n" +
				"for(int j=-1;j<=1;j++){\n" +
				"vec3 c=texture2D(hl_images[0],uv+vec2(float(i),float(j))*px).rgb;\n" +
				"glow+=max(c-vec3(0.6),vec3(0.0));\n" +
				"}\n" +
				"}\n" +
				"gl_FragColor=vec4(clamp(base.rgb+glow/9.0*1.5,0.0,1.0),base.a);\n" +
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
