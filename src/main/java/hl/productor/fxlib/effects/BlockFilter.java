/*
 * Turns each pixel of the first input image into pure black or pure white: the constructor builds
 * a full-screen quad and the fragment shader once, and drawFrame binds input texture 0 and draws
 * the quad through that shader.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class BlockFilter extends FxEffect {
	ShaderProgram shader = null;
	Quad quad = null;
	FxFrame spareTextureA = null;
	FxFrame spareTextureB = null;
	
	public BlockFilter()
	{
		sourceIndex = 0;
		
		quad = new Quad(2.0f, 2.0f);
		// The shader averages red, green and blue with equal weight and outputs opaque white only
		// when that average is above 0.5. For example, (0.6, 0.6, 0.3) averages exactly 0.5 and
		// comes out black, and the input alpha is replaced by 1.
		shader = new ShaderProgram(
				//vertex shader
				"",
				//fragment shader
				"vec4 blockFilter(sampler2D s1, vec2 tex){\n" +
                    " \tvec4 originColor = texture2D(s1, tex);\n" +
                    "\tfloat gray = (originColor.r + originColor.g + originColor.b) / 3.0;\n" +
                    "\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                    "\tif(gray > 0.5){\n" +
                    "\t\tresultColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
                    "\t}\n" +
                    "   return resultColor;\n" +
                    "}\n" +
                    "\n" +
                    "void main(){\n" +
                    "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
                    "\tgl_FragColor = blockFilter(hl_images[0], textureCoordinates);\n" +
                    "}\n"
                );
    		
		spareTextureA = new FxFrame();
		spareTextureB = new FxFrame();
	}
	
	@Override
	protected void drawFrame(float time) {
		shader.apply();
		
		shader.setDuration(height);
		shader.setTime(time);
		
		//bind textures
		shader.bindTexture(0, textures[0]);
		quad.draw();
		
		//unbind
		shader.unbind();
	}
	
	//设置shader的参数
	@Override
	public void setShaderParam(String paramName, String paramValue) {
	}
}
