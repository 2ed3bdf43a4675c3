/*
 * Overlays a Sobel edge response on one input image. The shader samples a 3×3 neighbourhood 0.001
 * texture units apart and weighs it with a horizontal and a vertical Sobel kernel. It takes the
 * per-channel gradient magnitude and adds 0.7 of it to 0.85 of the original colour. drawFrame
 * binds textures[0] to unit 0 and draws one quad with the program.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class EdgeDetectFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame frameBufferA = null;
	FxFrame frameBufferB = null;
	
	public EdgeDetectFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		// A neighbour coordinate that falls outside 0–1 falls back to the centre coordinate on
		// that axis, so border pixels reuse their own row or column instead of wrapping. The
		// kernel index (i+1)*3+j+1 maps the x step i to the kernel row, e.g. i=-1, j=1 gives index
		// 2. A flat region gives zero from both kernels, so the output there is 0.85 times the
		// source in every channel, alpha included. Otherwise the magnitude is divided by 1.8
		// before it is weighted.
		program = new ShaderProgram(""
				,"vec4 edgeDete(sampler2D s, vec2 uv, float offset_x, float offset_y){\n" +
						"	float SOBEL_V[9];\n" +
						"	SOBEL_V[0] = -1.0;\n" +
						"	SOBEL_V[1] = 0.0;\n" +
						"	SOBEL_V[2] = 1.0;\n" +
						"	SOBEL_V[3] = -2.0;\n" +
						"	SOBEL_V[4] = 0.0;\n" +
						"	SOBEL_V[5] = 2.0;\n" +
						"	SOBEL_V[6] = -1.0;\n" +
						"	SOBEL_V[7] = 0.0;\n" +
						"	SOBEL_V[8] = 1.0;\n" +
						"\n" +
						"	float SOBEL_H[9];\n" +
						"	SOBEL_H[0] = -1.0;\n" +
						"	SOBEL_H[1] = -2.0;\n" +
						"	SOBEL_H[2] = -1.0;\n" +
						"	SOBEL_H[3] = 0.0;\n" +
						"	SOBEL_H[4] = 0.0;\n" +
						"	SOBEL_H[5] = 0.0;\n" +
						"	SOBEL_H[6] = 1.0;\n" +
						"	SOBEL_H[7] = 2.0;\n" +
						"	SOBEL_H[8] = 1.0;\n" +
						"	\n" +
						"	vec4 theColor;\n" +
						"	float littleOffset_width = offset_x;\n" +
						"	float littleOffset_height = offset_y;\n" +
						"	\n" +
						"	vec4 colorh = vec4(0.0, 0.0, 0.0, 0.0);\n" +
						"	vec4 colorv = vec4(0.0, 0.0, 0.0, 0.0);\n" +
						"	\n" +
						"	for(int i = -1; i <= 1; i++){\n" +
						"		for(int j = -1; j <= 1; j++){\n" +
						"			float tex_x;\n" +
						"			float tex_y;\n" +
						"			if(uv.x + littleOffset_width * float(i) < 0.0 || \n" +
						"				uv.x + littleOffset_width * float(i) > 1.0){\n" +
						"				tex_x = uv.x;\n" +
						"			}else{\n" +
						"				tex_x = uv.x + littleOffset_width * float(i);\n" +
						"			}\n" +
						"			if(uv.y + littleOffset_height * float(j) < 0.0 || \n" +
						"				uv.y + littleOffset_height * float(j) > 1.0){\n" +
						"				tex_y = uv.y;\n" +
						"			}else{\n" +
						"				tex_y = uv.y + littleOffset_height * float(j);\n" +
						"			}\n" +
						"			\n" +
						"			theColor = texture2D(s, vec2(tex_x, tex_y));\n" +
						"			\n" +
						"			float h = SOBEL_H[(i + 1) * 3 + j + 1];\n" +
						"			float v = SOBEL_V[(i + 1) * 3 + j + 1];\n" +
						"			\n" +
						"			colorh += h * theColor;\n" +
						"			colorv += v * theColor;\n" +
						"		}\n" +
						"	}\n" +
						"	vec4 resultColor = sqrt(colorh * colorh + colorv * colorv) / 1.8;\n" +
						"	clamp(resultColor, 0.0, 1.0);\n" +
						"	return resultColor;\n" +
						"}\n" +
						"\n" +
						"void main(){\n" +
						"	vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
						"	\n" +
						"	vec4 edgeColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
						"	\n" +
						"	edgeColor = edgeDete(hl_images[0], uv, 0.001, 0.001);\n" +
						"	\n" +
						"	vec4 originColor = texture2D(hl_images[0], uv);\n" +
						"	\n" +
						"	gl_FragColor = edgeColor * 0.7 + originColor * 0.85;\n" +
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
		// Only unit 0 is bound because the shader reads hl_images[0] alone, both for the
		// neighbourhood and for the original colour.
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
	}
}
