/*
 * Cross-fades from one image to a second through opaque white, computing the blend in a fragment
 * shader from time over duration. drawFrame passes the time and the inherited height as duration,
 * binds the two input textures and draws one quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class FadeWhiteFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;
	FxFrame frameBufferA = null;
	FxFrame frameBufferB = null;
	
	public FadeWhiteFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		// At f=0.5 both branches output pure white, so the two halves join without a jump. For
		// example, f=0.25 mixes the first image and white equally, f=0.75 mixes white and the
		// second image equally, and f=1 shows only the second image.
		program = new ShaderProgram(
				""
				,"uniform int object_id;\n" + 
			     "void main(){\n" + 				     
			     "vec2 uv = hlf_texcoord;\n" + 
			     "float f=time/duration;\n" + 
			     "vec4 color = vec4(1, 1, 1, 1);\n" + 
			     "vec4 color1=texture2D(hl_images[0], uv);\n" + 
			     "vec4 color2=texture2D(hl_images[1], uv);\n" + 
			     "vec4 midc=vec4(1,1,1,1);\n" + 
			     "if(f<0.5){\n" + 
			     "color=mix(color1,midc,f*2.0);\n" + 
			     "}\n" + 
			     "else{\n" + 
			     "color=mix(midc,color2,(f-0.5)*2.0);\n" + 
			     "}\n" + 
			     "gl_FragColor = color;\n" + 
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
		// Both units are bound, since the second half of the fade reads hl_images[1].
		program.bindTexture(0, textures[0]);
		program.bindTexture(1, textures[1]);
		quad.draw();
		program.unbind();
	}
	
	@Override
	public void setShaderParam(String key, String value) {
	}
}
