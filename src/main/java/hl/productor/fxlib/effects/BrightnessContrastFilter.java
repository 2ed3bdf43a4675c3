/*
 * Applies a fixed colour grade to one input image: a fragment shader brightens it, raises its
 * contrast, lifts green and blue and multiplies by a warm tint, keeping the source alpha.
 * drawFrame activates the program, passes the time and the inherited height as duration, binds
 * textures[0] to unit 0 and draws one quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class BrightnessContrastFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame frameBufferA = null;
	FxFrame frameBufferB = null;
	
	public BrightnessContrastFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		// Brightness 0.4724 is halved to 0.2362 and pulls each channel toward 1, so 0.5 becomes
		// about 0.618. Contrast 0.3149 gives a slope of tan(1.3149·π/4), about 1.68, around
		// mid-grey, so 0.618 becomes about 0.698. min caps only the top at 1. Green is then lifted
		// into 0.13–1 and blue into 0.561–1 before the per-channel tint.
		program = new ShaderProgram(
				""
				,"uniform sampler2D hltex1;\n"+
			     "uniform sampler2D hltex2;\n"+
			     "vec3 brightness(vec3 color, float brightness) {\n" +
			     "float scaled = brightness / 2.0;\n" +
			     "if (scaled < 0.0) {\n" +
			     "return color * (1.0 + scaled);\n" +
			     "} else {\n" +
			     "return color + ((1.0 - color) * scaled);\n"+
			     "}\n"+
			     "}\n"+
			     "vec3 contrast(vec3 color, float contrast) {\n"+
			     "const float PI = 3.14159265;\n"+
			     "return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n"+
			     "}\n"+
			     "void main(){\n"+
			     "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
			     "vec4 color = vec4(1, 1, 1, 1);\n" +
			     "vec3 color1;\n"+
			     "color = texture2D(hl_images[0], uv);\n" +
			     "color1=color.rgb;\n"+
			     "color1 = brightness(color1, 0.4724);\n"+
			     "color1 = contrast(color1, 0.3149);\n"+
			     "color1.g = color1.g * 0.87 + 0.13;\n"+
			     "color1.b = color1.b * 0.439 + 0.561;\n"+
			     "color1 *= vec3(0.981, 0.862, 0.686);\n"+
			     "gl_FragColor = vec4(color1,color.a);\n" +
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
