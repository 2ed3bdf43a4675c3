/*
 * Wipes from one image to a second by scrolling the first image along v as time advances and
 * showing the second wherever the scrolled coordinate passes 1. drawFrame binds both inputs and
 * draws one quad.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class TransitionFilter extends FxEffect {
	Quad quad = null;
	ShaderProgram program = null;
	
	public TransitionFilter() {			
		quad = new Quad(2,2);
		// With t=time/duration at 0.3, a pixel at v=0.5 shows the first image at v=0.8, while a
		// pixel at v=0.8 maps past 1 and shows the second image.
		program = new ShaderProgram(
				""
				,"void main(){\n"+
				 "float t=time;\n"+
				 "t=t/duration;\n"+
			     "vec2 tuv1=hlf_texcoord;\n"+		     
			     "vec2 tuv2=hlf_texcoord;\n"+

			     "vec2 uv1=vec2(tuv1.x,tuv1.y+t);\n"+
			     "vec4 color1=texture2D(hl_images[0],uv1);\n"+			     
			     "vec4 color2=texture2D(hl_images[1],tuv2);\n"+
			     "vec4 color=color1;\n"+
			     "float c=float(1);\n"+
			     "if(uv1[1]>float(1))color=color2;\n"+
			     "gl_FragColor=color;\n"+
			     "}\n"
		);
	}

	@Override
	protected void drawFrame(float time) {
		program.apply();
		program.setDuration(height);
		program.setTime(time);
		program.bindTexture(0, textures[0]);
		program.bindTexture(1, textures[1]);
		quad.draw();
		program.unbind();
	}
	
	@Override
	public void setShaderParam(String key, String value) {
	}
}
