/*
 * Draws an edge image of one source by subtracting each pixel from the average of its four
 * neighbours and amplifying the difference, flipping the image vertically as it samples.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class EdgeDetectEffect extends FxEffect{

	Quad quad = new Quad(2F, 2F);
	ShaderProgram shader = null;
	
	/**
	 * Neighbours sit 0.01 away in texture space. In a flat area the difference is 0, so the output
	 * is (0 - 0.005) * 5 + 0.05 = 0.025 in each channel, a near-black background; alpha is forced
	 * to 1.
	 */
	public EdgeDetectEffect(){
		// edges: average of the four neighbours minus the centre pixel, then amplified
		shader = new ShaderProgram("", 
				"void main(){\n"+
				"float f=float(0.01);vec2 p[4];\n"+
				"p[0]=vec2(0,f);p[1]=vec2(f,0);p[2]=vec2(0,-f);p[3]=vec2(-f,0);\n"+
				"vec4 colors=vec4(0,0,0,0);for(int i=0;i<4;i++){\n"+
				"vec2 uv=hlf_texcoord+p[i];\n"+
				"colors+=texture2D(hl_images[0],vec2(uv.x,float(1)-uv.y));\n"+
				"}\n"+
				"vec4 color=texture2D(hl_images[0],vec2(hlf_texcoord.x,float(1)-hlf_texcoord.y));\n"+
				"color=(colors*float(0.25)-color);\n"+
				"color=vec4((color.xyz-float(0.005))*float(5)+float(0.05),1);\n"+
				"gl_FragColor=color;\n"+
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
