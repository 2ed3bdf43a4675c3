/*
 * Applies a fixed color grade to the input frame in one shader pass: a luminance overlay, a warm
 * multiply and two faint screen tints, keeping the source alpha.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class ColorMixFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame bufferA = null;
	FxFrame bufferB = null;
	public ColorMixFilter(){
		sourceCount = 0;
		quad = new Quad(2.0f,2.0f);
		// Worked for a mid-gray channel of 0.5: the overlay gives 0.5*(0.5+2*0.5*0.5)=0.5, and the
		// multiply scales red by 0.984*0.588235 to about 0.289. Screening with 0.909*0.2 lifts it
		// to about 0.419, and the second screen adds little, ending near 0.422. The gray weights
		// 0.299, 0.587 and 0.114 sum to 1, so gray stays within 0..1.
		program = new ShaderProgram("",""
				+ "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				+ "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"
				+ "vec3 underlay = underlayComponent * alpha;\n"
				+ "return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"
				+ "}\n"
				+ "vec3 multiplyWithAlpha(vec3 overlayComponent, float alpha, vec3 underlayComponent) {\n"
				+ "return underlayComponent * overlayComponent * alpha;\n"
				+ "}\n"
				+ "vec3 screenPixelComponent(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n"
				+ "return 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n"
				+ "}\n"
				+ "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color = vec4(1, 1, 1, 1);\n"
				+ "vec3 color1;\n"
				+ "color = texture2D(hl_images[0], uv);\n"
				+ "color1=color.rgb;\n"
				+ "float gray = dot(color1, vec3(0.299, 0.587, 0.114));\n"
				+ "color1 = overlay(vec3(gray), color1, 1.0);\n"
				+ "color1 = multiplyWithAlpha(vec3(0.984, 0.949, 0.639), 0.588235, color1);\n"
				+ "color1 = screenPixelComponent(vec3(0.909, 0.396, 0.702), 0.2, color1);\n"
				+ "color1 = screenPixelComponent(vec3(0.035, 0.286, 0.914), 0.168627, color1);\n"
				+ "color.rgb=color1;\n"
				+ "gl_FragColor = color;\n"
				+ "}\n");
		bufferA = new FxFrame();
		bufferB = new FxFrame();
	}

	@Override
	public void setShaderParam(String var, String val) {
	}

	@Override
	protected void drawFrame(float ts) {
		program.apply();
		program.setDuration(height);
		program.setTime(ts);
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}
	
}
