/*
 * Raises the contrast of one input image by blending each colour channel with itself in overlay
 * fashion inside a fragment shader, keeping the source alpha. drawFrame binds textures[0] to unit
 * 0, passes the time and the inherited height as duration, and draws one quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class HdrFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame frameBufferA = null;
	FxFrame frameBufferB = null;
	
	public HdrFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		// smoothColor is the same sample as originColor, so each channel c becomes 2c² below 0.5
		// and 1−2(1−c)² from 0.5 up. For example, 0.25 turns into 0.125 and 0.75 into 0.875, while
		// 0, 0.5 and 1 stay where they are.
		program = new ShaderProgram(
				""
				,"vec4 hdrFilter(sampler2D s1, vec2 tex){\n" +
						" 	vec3 newRGB;\n" +
						" 	\n" +
						" 	vec4 originColor = texture2D(s1, tex);\n" +
						" 	//\n" +
						" 	vec4 smoothColor = originColor;\n" +
						" 	\n" +
						" 	if(smoothColor.r < 0.5){\n" +
						" 		newRGB.r = 2.0 * (smoothColor.r) * (originColor.r);\n" +
						" 	}else{\n" +
						" 		newRGB.r = 1.0 - 2.0 * (1.0 - smoothColor.r) * (1.0 - originColor.r);\n" +
						" 	}\n" +
						" 	\n" +
						" 	if(smoothColor.g < 0.5){\n" +
						" 		newRGB.g = 2.0 * (smoothColor.g) * (originColor.g);\n" +
						" 	}else{\n" +
						" 		newRGB.g = 1.0 - 2.0 * (1.0 - smoothColor.g) * (1.0 - originColor.g);\n" +
						" 	}\n" +
						" 	\n" +
						" 	if(smoothColor.b < 0.5){\n" +
						" 		newRGB.b = 2.0 * (smoothColor.b) * (originColor.b);\n" +
						" 	}else{\n" +
						" 		newRGB.b = 1.0 - 2.0 * (1.0 - smoothColor.b) * (1.0 - originColor.b);\n" +
						" 	}\n" +
						" 	\n" +
						" 	return vec4(newRGB, smoothColor.a);\n" +
						"}\n" +
						"\n" +
						"void main(){\n" +
						"	vec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
						"	gl_FragColor = hdrFilter(hl_images[0], textureCoordinates);\n" +
						"}\n"
		);
		frameBufferA = new FxFrame();
		frameBufferB = new FxFrame();
	}

	@Override
	protected void drawFrame(float time) {
		program.apply();
		program.setDuration(height);
		program.setTime(time);
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}
	
	@Override
	public void setShaderParam(String key, String value) {
	}
}
