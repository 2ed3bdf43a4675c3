/*
 * Two-input transition drawn on a full-screen quad: the outgoing image at slot 0, the incoming one
 * at slot 1, with progress worked out in the shader from time over duration.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Tilt transition: f = time / duration. The first image turns away about its left edge, shrinking
 * in width as cos of f * 90 degrees, and the second shows where it no longer covers.
 */
public class TiltFilter extends FxEffect {
	Quad quad = null;
	ShaderProgram program = null;

	public TiltFilter() {
		sourceIndex = 0;
		quad = new Quad(2, 2);
		// Example at f = 0.5: w = cos 45 degrees, about 0.707. Pixels left of u 0.707 show image 0
		// stretched by 1 / 0.707, and at that band's right edge its height shrinks to 1 - 0.15 =
		// 0.85; rows outside 0 to 1 fall back to image 1.
		program = new ShaderProgram(
				""
				, "void main(){\n" +
				"float f=clamp(time/duration,0.0,1.0);\n" +
				"vec2 uv=hlf_texcoord;\n" +
				"float w=cos(f*1.5707963);\n" +
				"vec4 color=texture2D(hl_images[1],uv);\n" +
				"if(w>0.0&&uv.x<w){\n" +
				"vec2 tuv=vec2(uv.x/w,(uv.y-0.5)/(1.0-0.3*f*uv.x/w)+0.5);\n" +
				"if(tuv.y>=0.0&&tuv.y<=1.0)color=texture2D(hl_images[0],tuv);\n" +
				"}\n" +
				"gl_FragColor=color;\n" +
				"}\n"
		);
	}

	@Override
	protected void drawFrame(float time) {
		program.apply();
		program.setDuration(height);
		program.setTime(time);
		program.bindTexture(0, textures[sourceIndex]);
		program.bindTexture(1, textures[1]);
		quad.draw();
		program.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
	}
}
