/*
 * Turns one input image grey by averaging its red, green and blue channels in a fragment shader
 * and writing the result as an opaque colour. drawFrame binds textures[0] to unit 0 and draws one
 * quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class GrayscaleFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame frameBufferA = null;
	FxFrame frameBufferB = null;
	
	public GrayscaleFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		// The channel sum is scaled by 0.333 rather than divided by 3, so (0.3, 0.6, 0.9) gives
		// 0.5994. Alpha is always written as 1.
		program = new ShaderProgram(""
				,"uniform sampler2D hltex1;\n"+
			     "uniform sampler2D hltex2;\n"+
			     "void main(){\n"+    
			     "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
			     "vec4 color=texture2D(hl_images[0],uv);\n"+
			     "float l=(color.x+color.y+color.z)*float(0.333);\n"+
			     "gl_FragColor=vec4(l,l,l,1);\n"+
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
