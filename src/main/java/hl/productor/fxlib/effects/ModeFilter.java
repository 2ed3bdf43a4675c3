/*
 * Gives a posterized, painterly look: each output pixel takes the average color of the most common
 * brightness level in a 5 by 5 neighbourhood of the input frame. drawFrame only binds the source
 * to unit 0 and draws the quad, and all the work happens in the fragment shader.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class ModeFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame bufferA = null;
	FxFrame bufferB = null;
	public ModeFilter(){
		sourceCount = 0;
		quad = new Quad(2.0f,2.0f);
		// The 25 samples are 0.003 apart in texture coordinates, so the window reaches 0.006
		// either side of the pixel. Each sample's mean of r, g and b is rounded to one of 7
		// levels, 0 to 6: a mean of 0.5 gives floor(3.5)=3, and white gives 6. Each bin keeps a
		// count and an rgb sum. A bin becomes the winner only when its count strictly exceeds the
		// best so far, so on a tie the bin that reached that count first wins. maxIntensity is at
		// least 1 after the first sample, so the division is never by zero. Output alpha is forced
		// to 1.0.
		program = new ShaderProgram("",""
				+ "void main(){\n"
				+ "\n"
				+ "\t//parameter\n"
				+ "\tconst int levels = 7;\n"
				+ "\tconst int filterSize = 5;\n"
				+ "\t\n"
				+ "\t//\n"
				+ "\tconst int newLevels = levels - 1;\n"
				+ "\t\n"
				+ "\tint filterOffset = (filterSize - 1) / 2;\n"
				+ "\tint currentIntensity = 0;\n"
				+ "\tint maxIntensity = 0;\n"
				+ "\tint maxIndex = 0;\n"
				+ "\t\n"
				+ "\tfloat blue = 0.0;\n"
				+ "\tfloat green = 0.0;\n"
				+ "\tfloat red = 0.0;\n"
				+ "\tvec3 resultRGB = vec3(0.0, 0.0, 0.0);\n"
				+ "\t\n"
				+ "\t//vec2 position = screenPosition;\n"
				+ "\tvec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
				+ "\tvec2 uv = hlf_texcoord;\n"
				+ "\tvec2 uv_offset = vec2(0.5, 0.0);\n"
				+ "\t\n"
				+ "\tfloat filterOffset_f = float(filterOffset);\n"
				+ "\t\n"
				+ "/*\tif(uv.x < filterOffset_f / float(hl_target_size.x) \n"
				+ "\t\t|| uv.x > 1.0 - filterOffset_f / float(hl_target_size.x)\n"
				+ "\t\t|| uv.y < filterOffset_f / float(hl_target_size.y) \n"
				+ "\t\t|| uv.y > 1.0 - filterOffset_f / float(hl_target_size.y)){\n"
				+ "\t\t\t//gl_FragColor = vec4(\n"
				+ "\t\t\treturn;\n"
				+ "\t\t}*/\n"
				+ "\t\n"
				+ "\tint intensityBin[newLevels + 1];\n"
				+ "\tvec3 rgbBin[newLevels + 1];\n"
				+ "\tfor(int i = 0; i < newLevels + 1; i++){\n"
				+ "\t\tintensityBin[i] = 0;\n"
				+ "\t\trgbBin[i] = vec3(0.0, 0.0, 0.0);\n"
				+ "\t}\n"
				+ "\t\n"
				+ "\tfloat dx = 0.003;\n"
				+ "\tfloat dy = 0.003;\n"
				+ "\t\n"
				+ "\tfor(int filterY = -filterOffset; filterY <= filterOffset; filterY++){\n"
				+ "\t\tfor(int filterX = -filterOffset; filterX <= filterOffset; filterX++){\n"
				+ "\t\t\t\n"
				+ "\t\t\tuv_offset.x = uv.x + float(filterX) * dx;\n"
				+ "\t\t\tuv_offset.y = uv.y + float(filterY) * dy;\n"
				+ "\t\t\t\n"
				+ "\t\t\tcolor = texture2D(hl_images[0], uv_offset);\n"
				+ "\t\t\t\n"
				+ "\t\t\tcurrentIntensity = int(floor((color.r + color.g + color.b) / 3.0 * float(newLevels) + 0.5));\n"
				+ "\t\t\t\n"
				+ "\t\t\tintensityBin[currentIntensity] += 1;\n"
				+ "\t\t\trgbBin[currentIntensity] += color.rgb;\n"
				+ "\t\t\t\n"
				+ "\t\t\tif(intensityBin[currentIntensity] > maxIntensity){\n"
				+ "\t\t\t\tmaxIntensity = intensityBin[currentIntensity];\n"
				+ "\t\t\t\tmaxIndex = currentIntensity;\n"
				+ "\t\t\t}\n"
				+ "\t\t}\n"
				+ "\t}\n"
				+ "\t\n"
				+ "\tfloat maxIntensity_f = float(maxIntensity);\n"
				+ "\n"
				+ "\tresultRGB = vec3(rgbBin[maxIndex] / maxIntensity_f);\n"
				+ "\t\n"
				+ "\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
				+ "\t\n"
				+ "\tresultColor.rgb = clamp(resultRGB, 0.0, 1.0);\n"
				+ "\tresultColor.a = 1.0;\n"
				+ "\t\n"
				+ "\tgl_FragColor = resultColor;\n"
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
