/*
 * Draws one source image with a moving sine-wave vertical offset, filling with black wherever the
 * shifted sample falls outside the image.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class WaveEffect extends FxEffect {

	Quad quad = new Quad(2F, 2F);
	ShaderProgram shader = null;
	
	/**
	 * The offset is sin(time + 3x) * 0.15, so it never exceeds 0.15 of the height; at time 0 and x
	 * = 0 it is 0.
	 */
	public WaveEffect(){
		//color wave effect
		shader = new ShaderProgram("", 
				"void main(){\n"+
				"float p=float(0.01);float v=sin(time+hlf_texcoord.x*float(3))*float(0.15);\n"+
				"vec2 uv=vec2(hlf_texcoord.x,(float(1)-hlf_texcoord.y)+v);\n"+
				"vec4 color=texture2D(hl_images[0],uv);\n"+
				"if(uv.y>float(1)||uv.y<float(0))color=vec4(0,0,0,1);gl_FragColor=color;\n"+
				"}\n");
	}
	
	@Override
	protected void drawFrame(float time)
	{
		shader.apply();
		shader.bindTexture(0, textures[0]);
		shader.setDuration(height);
		shader.setTime(time);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
		
	}

}
