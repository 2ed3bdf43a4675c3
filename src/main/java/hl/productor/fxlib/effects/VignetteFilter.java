/*
 * Darkens the first input image toward black with distance from a centre point, keeping alpha.
 * drawFrame binds the source and draws a full-screen quad through the shader built once in the
 * constructor.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class VignetteFilter extends FxEffect {
	ShaderProgram shader = null;
	Quad quad = null;
	FxFrame spareTextureA = null;
	FxFrame spareTextureB = null;
	
	public VignetteFilter()
	{
		sourceIndex = 0;
		
		quad = new Quad(2.0f, 2.0f);
		// With target_fix at (1, 1) the centre is (0.5, 0.5), darkening starts at distance 0.3 and
		// is full at 0.8. A corner, at about 0.707, is darkened by roughly 0.91.
		shader = new ShaderProgram(
				//vertex shader
				"",
				//fragment shader
				"uniform sampler2D hltex1;\n" +
						"uniform sampler2D hltex2;\n" +
						"void main(){\n" +
						"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
						"vec4 color = vec4(1, 1, 1, 1);\n" +
						"color = texture2D(hl_images[0], uv);\n" +
						"float d = distance(hlf_texcoord, vec2(0.5*target_fix.x,0.5*target_fix.y));\n" +
						"float percent = smoothstep(0.15*(target_fix.x + target_fix.y), 0.4*(target_fix.x + target_fix.y), d);\n" +
						"gl_FragColor.rgb = vec3(mix(color.r,0.0,percent), mix(color.g,0.0,percent),mix(color.b,0.0,percent));\n" +
						"gl_FragColor.a = color.a;\n" +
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
