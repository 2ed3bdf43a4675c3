/*
 * Two-input transition drawn on a full-screen quad, image 0 at slot 0 and image 1 at slot 1, with
 * progress clamped to between 0 and 1.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Zoom transition: f = time / duration. The first image grows from its centre and fades out while
 * the second fades in; at f = 0.5 both are half mixed and the first is drawn at 1.5 times its size.
 */
public class ZoomFilter extends FxEffect {
	Quad quad = null;
	ShaderProgram program = null;

	public ZoomFilter() {
		sourceIndex = 0;
		quad = new Quad(2, 2);
		// Coordinates are pulled toward the centre by 1 + f: at f = 1, u 0 samples 0.25, so image
		// 0 appears twice its size just as image 1 fully replaces it.
		program = new ShaderProgram(
				""
				, "void main(){\n" +
				"float f=clamp(time/duration,0.0,1.0);\n" +
				"vec2 uv=hlf_texcoord;\n" +
				"vec2 zuv=(uv-vec2(0.5))/(1.0+f)+vec2(0.5);\n" +
				"vec4 color1=texture2D(hl_images[0],zuv);\n" +
				"vec4 color2=texture2D(hl_images[1],uv);\n" +
				"gl_FragColor=mix(color1,color2,f);\n" +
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
