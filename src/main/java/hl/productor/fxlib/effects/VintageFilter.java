/*
 * Gives the first input frame a faded, warm vintage look in one fragment shader pass and keeps the
 * source alpha. The shader lifts the red and blue floors, warms the colour, halves the saturation
 * in HSV space, re-expands it with a luma-based matrix and warms the colour again. drawFrame binds
 * the frame to slot 0 and draws the quad; there are no adjustable parameters.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class VintageFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;
	
	FxFrame textureA = null;
	FxFrame textureB = null;
	
	/**
	 * saturation(c, 0.65) computes 1.65·c − 0.65·Y, where Y uses luma weights that sum to 1.0.
	 * Greys (c = Y) therefore pass through unchanged, and colours are pushed away from grey after
	 * the HSV step has scaled saturation by 0.55.
	 */
	public VintageFilter(){
		super();
		sourceIndex = 0;//use first input as source
		quad = new Quad(2,2);
		// Red and blue get floors of 0.157 and 0.118, while 1.0 still maps to 1.0; for example,
		// red 0 becomes 0.157 and red 0.5 becomes 0.579. The tint (1, 0.891, 0.733) is applied
		// before and after the saturation steps, so green ends at 0.891² ≈ 0.794 of its value and
		// blue at 0.733² ≈ 0.537. In hsvToRgb, a hue of exactly 1.0 wraps to 0 so that floor(h·6)
		// falls in sectors 0 to 5.
		program = new ShaderProgram("",
				//frag:
				"uniform sampler2D hltex1;\n" 
				+ "uniform sampler2D hltex2;\n"
				//rgb->hsv
				+"vec3 rgbToHsv(vec3 color) {\n"
				+ "vec3 hsv;\n"
				+ "float mmin = min(color.r, min(color.g, color.b));\n"
				+ "float mmax = max(color.r, max(color.g, color.b));\n"
				+ "float delta = mmax - mmin;\n"
				+ "hsv.z = mmax;\n"
				+ "hsv.y = delta / mmax;\n"
				+ "if (color.r == mmax) {\n"
				+ "hsv.x = (color.g - color.b) / delta;\n"
				+ "} else if (color.g == mmax) {\n"
				+ "hsv.x = 2.0 + (color.b - color.r) / delta;\n"
				+ "} else {\n"
				+ "hsv.x = 4.0 + (color.r - color.g) / delta;\n"
				+ "}\n"
				+ "hsv.x *= 0.166667;\n" //=1/6
				+ "if (hsv.x < 0.0) {\n"
				+ "hsv.x += 1.0;\n"
				+ "}\n"
				+ "return hsv;\n"
				+ "}\n"
				//hsv->rgb
				+ "vec3 hsvToRgb(vec3 hsv) {\n"
				+ "vec3 rgbvec =vec3(1.0,1.0,1.0);\n"
				+ "if (hsv.y == 0.0) {\n"
				+ "rgbvec = vec3(hsv.z);\n"
				+ "}\n"
				+ "else {\n"
				+ "float i;\n"
				+ "float aa, bb, cc, f;\n"
				+ "float h = hsv.x;\n"
				+ "float s = hsv.y;\n"
				+ "float b = hsv.z;\n"
				+ "if (h == 1.0) {\n"
				+ "h = 0.0;\n"
				+ "}\n"
				+ "h *= 6.0;\n"
				+ "i = floor(h);\n"
				+ "f = h - i;\n"
				+ "aa = b * (1.0 - s);\n"
				+ "bb = b * (1.0 - (s * f));\n"
				+ "cc = b * (1.0 - (s * (1.0 - f)));\n"
				+ "if (i == 0.0) { \n"
				+ "return vec3(b, cc, aa);\n"
				+ "}\n"
				+ "if (i == 1.0) { \n"
				+ "return vec3(bb, b, aa);\n"
				+ "}\n"
				+ "if (i == 2.0) { \n"
				+ "return vec3(aa, b, cc);\n"
				+ "}\n"
				+ "if (i == 3.0) { \n"
				+ "return vec3(aa, bb, b);\n"
				+ "}\n"
				+ "if (i == 4.0) {\n"
				+ "return vec3(cc, aa, b);\n"
				+ "}\n"
				+ "if (i == 5.0) {\n"
				+ "return vec3(b, aa, bb);\n"
				+ "}\n"
				+ "}\n"
				+ "return rgbvec;\n"
				+ "}\n"
				+ "vec3 saturation(vec3 color, float sat) {\n"
				+ "const float lumaR = 0.212671;\n"
				+ "const float lumaG = 0.715160;\n"
				+ "const float lumaB = 0.072169;\n"
				+ "float v = sat + 1.0;\n"
				+ "float i = 1.0 - v;\n"
				+ "float r = i * lumaR;\n"
				+ "float g = i * lumaG;\n"
				+ "float b = i * lumaB;\n"
				+ "mat3 mat = mat3(r + v, r, r, g, g + v, g, b, b, b + v);\n"
				+ "return mat * color;\n"
				+ "}\n"
				+ "void main(){\n" 
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color = vec4(1, 1, 1, 1);\n"
				+ "vec3 color1;\n"
				+ "color = texture2D(hl_images[0], uv);\n"
				+ "color1.r = color.r * 0.843 + 0.157;\n"
				+ "color1.b = color.b * 0.882 + 0.118;\n"
				+ "color1.g = color.g;\n"
				+ "color1 *= vec3(1.0, 0.891, 0.733);\n" //warm tint
				+ "vec3 hsv = rgbToHsv(color1);\n"
				+ "hsv.y = hsv.y * 0.55;\n"
				+ "color1 = hsvToRgb(hsv);\n"
				+ "color1 = saturation(color1, 0.65);\n"
				+ "color1 *= vec3(1.0, 0.891, 0.733);\n" //warm tint
				//-the final color-
				+"gl_FragColor = vec4(color1,color.a);\n"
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
