/*
 * Embosses the first input frame with a fixed 3×3 kernel in the fragment shader. drawFrame only
 * binds that frame to slot 0 and draws the quad, and setShaderParam ignores every parameter.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class EmbossFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	
	FxFrame textureA = null;
	FxFrame textureB = null;
	
	public EmbossFilter(){
		super();
		sourceIndex = 0;//use first input as source
		quad = new Quad(2,2);
		// The kernel weights the (−x,−y) neighbour by 2, and the centre and the (+x,+y) neighbour
		// by −1 each. The weights sum to zero, so a uniform area of value 0.8 gives 2·0.8 − 0.8 −
		// 0.8 = 0, and the added 0.5 turns it mid-grey; only change along that diagonal moves a
		// pixel away from grey. The offsets are 0.001 in texture coordinates, not pixels, so the
		// distance in pixels grows with the frame size.
		program = new ShaderProgram("",
				//frag:
				"vec4 emboss(sampler2D s1, vec2 tex, float offset_x, float offset_y)\n" 
				+ "{\n\n"
				+"  float step_w = offset_x;\n" 
				+"\tfloat step_h = offset_y;\n" 
				+"\t\n" 
				+"\tvec2 offset[9];\n" 
				+"\tvec4 sum = vec4(0.0, 0.0, 0.0, 0.0);\n"   
				+"\t\n" 
				+"\toffset[0] = vec2(-step_w, -step_h);\n" 
				+"\toffset[1] = vec2(0.0, -step_h);\n" 
				+"\toffset[2] = vec2(step_w, -step_h);\n" 
				+"\t\n"
				+"\toffset[3] = vec2(-step_w, 0.0);\n"
				+"\toffset[4] = vec2(0.0, 0.0);\n" 
				+"\toffset[5] = vec2(step_w, 0.0);\n" 
				+"\t\n" 
				+"\toffset[6] = vec2(-step_w, step_h);\n" 
				+"\toffset[7] = vec2(0, step_h);\n" 
				+"\toffset[8] = vec2(step_w, step_h);\n" 
				+"\t\n" 
				+"\tfloat kernel[9];\n" 
				+"\tkernel[0] = 2.0;\n" 
				+"\tkernel[1] = 0.0;\n" 
				+"\tkernel[2] = 0.0;\n" 
				+"\t\n" 
				+"\tkernel[3] = 0.0;\n" 
				+"\tkernel[4] = -1.0;\n" 
				+"\tkernel[5] = 0.0;\n" 
				+"\t\n" 
				+"\tkernel[6] = 0.0;\n" 
				+"\tkernel[7] = 0.0;\n" 
				+"\tkernel[8] = -1.0;\n" 
				+"\t\n" 
				+ "  for(int i = 0; i < 9; i++){\n"
				+ "  \tvec4 tmp = texture2D(s1, vec2(tex.xy + offset[i]));\n"
				+ "  \ttmp *= kernel[i];\n"
				+ "  \tsum += tmp;\n"    
				+ "  }\n"
				+ "  sum += 0.5;\n"   
				+ "  return sum;\n"   
				+ "}\n" + "\n" + "void main(){\n"
				+ "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" 
				+ "\tgl_FragColor = emboss(hl_images[0], textureCoordinates, 0.001, 0.001);\n" 
				+ "}\n");
		textureA = new FxFrame();
		textureB = new FxFrame();
	}
	
	@Override
    protected void drawFrame(float time) {
		//put texture & set shader image & etc.
		program.apply();
		
		program.setHeight(height);
		program.setTime(time);
		
		program.bindTexture(0, textures[sourceIndex]);
		quad.draw();
		//release shader & etc.
		program.unbind();
	}
	
	@Override
	public void setShaderParam(String name, String value){
		//this effect has no adjustable parameters
	}
}
