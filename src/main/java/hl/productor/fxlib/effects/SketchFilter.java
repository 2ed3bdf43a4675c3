/*
 * Renders the first input frame as a pencil sketch. The fragment shader blurs the inverted grey of
 * a 3×3 neighbourhood and dodges the pixel's own grey against that blur. Bright results become a
 * flat background colour and the rest become dark grey strokes. drawFrame only binds the frame to
 * slot 0 and draws; there are no adjustable parameters.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class SketchFilter extends FxEffect{
	ShaderProgram program = null;
	Quad quad = null;

	FxFrame textureA = null;
	FxFrame textureB = null;

	/**
	 * The neighbour spacing follows the target size: 3 texels when both sides exceed 720, 2 when
	 * both exceed 480, otherwise 1, so larger frames get a wider blur. Inverted greys are weighted
	 * 1-2-1, 2-4-2, 1-2-1 and divided by 16, the total of the weights. The centre term reuses
	 * color1 instead of sampling s[4] again.
	 */
	public SketchFilter(){
		super();
		sourceIndex = 0;
		quad = new Quad(2,2);
		// With a = grey·255 and b = blurred inverse·255, t = a + a·b/(256−b) is a colour dodge,
		// and the ex steps then give 255·(t/255)⁴. Results above 205, which means t above about
		// 241.5, become the background colour; the rest become grey at 0.625·result/255. Example:
		// a flat mid-grey of 0.5 gives a = b = 127.5, t ≈ 254.0 and about 251 after the power, so
		// it becomes background; a black pixel gives 0 and becomes a black stroke.
		program = new ShaderProgram("",
				"uniform sampler2D hltex1;\n"
						+ "uniform sampler2D hltex2;\n"
						+"void main(){\n"
						+"float gray1, gray2, gray3;\n"
						+"float gray4, gray, gray6;\n"
						+"float gray7, gray8, gray9;\n"
						+"float inversegray1, inversegray2, inversegray3;\n"
						+"float inversegray4, inversegray, inversegray6;\n"
						+"float inversegray7, inversegray8, inversegray9;\n"
						+"vec3 sample1, sample2, sample3;\n"
						+"vec3 sample4, sample, sample6;\n"
						+"vec3 sample7, sample8, sample9;\n"
						+"float sum;\n"
						+"float guass_blur;\n"
						+"float temp;\n"
						+"float ex;\n"
						+"float ex1;\n"
						+"vec3  output_color;\n"
						+"float a, b;\n"
						+"float dx ;\n"
						+"float dy ;\n"
						+"float width;\n"
						+"float height;\n"
						//uv
						+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
						+ "vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
						+ "vec3 color1;\n"
						+ "const vec3 colorBackgnd = vec3(223.0/255.0, 202.0/255.0, 166.0/255.0);\n"
						+ "color = texture2D(hl_images[0], uv);\n"
						+ "color1=color.rgb;\n"

						//center pixel
						+"gray = dot(color1, vec3(0.299, 0.587, 0.114));\n"
						+"inversegray = 1.0 - gray;\n"
						+"width=hl_target_size.x;\n"
						+"height=hl_target_size.y;\n"
						+"if(width > 720.0 && height>720.0){\n"
						+"dx = 3.0/(hl_target_size.x);\n"
						+"dy = 3.0/(hl_target_size.y);\n"
						+"}\n"
						+"else if(width > 480.0 && height >480.0){\n"
						+"dx = 2.0/(hl_target_size.x);\n"
						+"dy = 2.0/(hl_target_size.y);\n"
						+"}\n"
						+"else{\n"
						+"dx = 1.0/(hl_target_size.x);\n"
						+"dy = 1.0/(hl_target_size.y);\n"
						+"}\n"

						+"vec2 s[9];\n"
						+"s[0]=vec2(-dx,-dy);\n"
						+"s[1]=vec2(-dx,0);\n"
						+"s[2]=vec2(-dx,dy);\n"
						+"s[3]=vec2(0,-dy);\n"
						+"s[4]=vec2(0,0);\n"
						+"s[5]=vec2(0,dy);\n"
						+"s[6]=vec2(dx,-dy);\n"
						+"s[7]=vec2(dx,0);\n"
						+"s[8]=vec2(dx,dy);\n"
						+"sample1 = texture2D(hl_images[0],(uv+s[0])).rgb;\n"
						//必须使用float值例如：0.299
						+"gray1 = dot(sample1, vec3(0.299, 0.587, 0.114));\n"
						+"inversegray1 = 1.0 - gray1;\n"

						+"sample2 = texture2D(hl_images[0],(uv+s[1])).rgb;\n"
						+"gray2 = dot(sample2, vec3(0.299, 0.587, 0.114));\n"
						+"inversegray2 = 1.0 - gray2;\n"

						+"sample3 = texture2D(hl_images[0],(uv+s[2])).rgb;\n"
						+"gray3 = dot(sample3, vec3(0.299, 0.587, 0.114));\n"
						+"inversegray3 = 1.0 - gray3;\n"

						+"sample4 = texture2D(hl_images[0],(uv+s[3])).rgb;\n"
						+"gray4 = dot(sample4, vec3(0.299, 0.587, 0.114));\n"
						+"inversegray4 = 1.0 - gray4;\n"

						+"sample6 = texture2D(hl_images[0],(uv+s[5])).rgb;\n"
						+"gray6 = dot(sample6, vec3(0.299, 0.587, 0.114));\n"
						+"inversegray6 = 1.0 - gray6;\n"

						+"sample7 = texture2D(hl_images[0],(uv+s[6])).rgb;\n"
						+"gray7 = dot(sample7, vec3(0.299, 0.587, 0.114));\n"
						+"inversegray7 = 1.0 - gray7;\n"

						+"sample8 = texture2D(hl_images[0],(uv+s[7])).rgb;\n"
						+"gray8 = dot(sample8, vec3(0.299, 0.587, 0.114));\n"
						+"inversegray8 = 1.0 - gray8;\n"

						+"sample9 = texture2D(hl_images[0],(uv+s[8])).rgb;\n"
						+"gray9 = dot(sample9, vec3(0.299, 0.587, 0.114));\n"
						+"inversegray9 = 1.0 - gray9;\n"

						+"sum = inversegray1 + 2.0*inversegray2 + inversegray3 +\n"
						+"2.0*inversegray4 + 4.0*inversegray + 2.0*inversegray6 +\n"
						+"inversegray7 + 2.0*inversegray8 + inversegray9;\n"

						+"guass_blur = sum /16.0;\n"
						+"b = guass_blur *255.0;\n"
						+"a = gray *255.0;\n"

						+"temp = a*b;\n"
						+"temp = temp/(256.0-b);\n"
						+"temp = a+temp;\n"
						+"ex = temp*temp;\n"
						+"ex = ex/255.0;\n"
						+"ex = ex/255.0;\n"
						+"ex = ex*temp;\n"
						+"ex = ex/255.0;\n"
						+"temp = temp *ex;\n"
						+"if(temp > 205.0){\n"
						+"output_color = colorBackgnd;\n"
						+"}\n"
						+"else{\n"
						+"temp = temp/255.0;\n"
						+"output_color = vec3(temp*0.625, temp*0.625, temp*0.625);\n"
						+"}\n"
						+"color.rgb=output_color;\n"
						+ "gl_FragColor = color;\n"
						+"}\n");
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
