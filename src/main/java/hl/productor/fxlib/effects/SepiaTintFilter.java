/*
 * Turns the first input frame sepia in the fragment shader and keeps the source alpha. drawFrame
 * binds that frame to slot 0 and draws the quad; there are no adjustable parameters.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class SepiaTintFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	
	FxFrame textureA = null;
	FxFrame textureB = null;
	
	public SepiaTintFilter(){
		super();
		sourceIndex = 0;//use first input as source
		quad = new Quad(2,2);
		// The luminosity L is lifted by brightness(…, 0.234375), which adds 11.7% of the remaining
		// headroom, then tinted by overlay against a fixed brown, and finally blended as L³ +
		// tinted·(1−L)·(L+1). For black (L = 0), the grey becomes 0.117 and red becomes
		// 0.117·(0.117 + 2·0.419·0.883) ≈ 0.100. For white (L = 1), invertMask is 0 and the result
		// stays 1.0, so highlights remain white.
		program = new ShaderProgram("",
				//frag:
				"uniform sampler2D hltex1;\n" 
				+ "uniform sampler2D hltex2;\n"
				+ "vec3 brightness(vec3 color, float brightness) {\n"
				+"float scaled = brightness / 2.0;\n"
				+"if (scaled < 0.0) {\n"
				+"return color * (1.0 + scaled);\n"
				+"} else {\n"
				+"return color + ((1.0 - color) * scaled);\n"
				+"}\n"
				+ "}\n"
				+ "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n"
				+ "vec3 underlay = underlayComponent * alpha;\n"
				+ "return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n"
				+ "}\n"
				+ "void main(){\n" 
				//uv
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color = vec4(1, 1, 1, 1);\n"
				+ "vec3 color1;\n"
				+ "color = texture2D(hl_images[0], uv);\n"
				+ "color1=color.rgb;\n"
				//任意の色をセピアに変換
				+ "float luminosity = dot(color1, vec3(0.21, 0.72, 0.07));\n"
				+ "float brightGray = brightness(vec3(luminosity), 0.234375).r;\n"
				//ここにセピア色全体を決定するベースとなる色を指定。
				+ "vec3 tinted = overlay(vec3(0.419, 0.259, 0.047), vec3(brightGray), 1.0);\n"
				//いい感じになるように色を減衰。
				+ "float invertMask = 1.0 - luminosity;\n"
				+ "float luminosity3 = pow(luminosity, 3.0);\n"
				+ "color1=vec3(luminosity3) + (tinted * invertMask * (luminosity + 1.0));\n"
				+ "color.rgb=color1;\n"
				+ "gl_FragColor = color;\n"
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
