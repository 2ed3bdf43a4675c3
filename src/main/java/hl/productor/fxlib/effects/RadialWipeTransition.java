/*
 * Cross-fades from the first input to the second through a circle that grows outward from the
 * frame centre as time advances. The vertex shader scales texture coordinates by target_fix. The
 * fragment shader turns each pixel's aspect-corrected distance from the centre, together with the
 * progress time/duration, into a blend weight between the two inputs.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class RadialWipeTransition extends FxEffect{
	Quad quad = null;
	ShaderProgram program = null;
	
	FxFrame texture = null;
	Bitmap bitmap = null;
	boolean needsInit = true;
	public RadialWipeTransition(){
		super();
		quad = new Quad(2,2);

		// Distance is scaled by 1.41421, so a square frame's corner, at 0.7071 from the centre,
		// reaches 1.0. effect_start equals 100·(distance + 0.01 − progress). At progress 0.5,
		// pixels nearer than 0.49 show the second input, pixels beyond 0.5 show the first, and the
		// 0.01 band between them is mixed. At progress 0, effect_start is at least 1 everywhere,
		// so the whole frame shows the first input.
		program = new ShaderProgram("void main(){\n" 
				+ "vec4 pos=vec4(hlv_position.xyz,1);\n"
				+ "pos.z*=0.001;\n"
				+ "float uvx=hlv_texcoord.x*target_fix.x;\n"
				+ "float uvy=hlv_texcoord.y*target_fix.y;\n"
				+ "gl_Position=pos;\n"
				+ "hlf_texcoord=vec2(uvx,uvy);\n"
				+ "}\n",
				"uniform float aspect;"
				+ "void main(){\n" 
				+ "    vec2 uv = hlf_texcoord;\n"
				+ "    vec2 tex = uv;\n"
				+ "    //用位移后的纹理坐标计算相应的角度\n"
				+ "    tex = tex - 0.5;\n"
				+ "    if(aspect < 1.0)\n"
				+ "        tex.x = tex.x * aspect;\n"
				+ "    else\n"
				+ "        tex.y = tex.y / aspect;\n"
				+ "    //设置距离范围为0.0 ~ 1.0\n"
				+ "    float distance = sqrt(tex.x * tex.x + tex.y * tex.y) * 1.41421;\n"
				+ "    //设置过渡初始\n"
				+ "    float fade_offset = time / duration;\n"
				+ "    //效果范围起始\n"
				+ "    float effect_start = distance + 0.01 - fade_offset;\n"
				+ "    effect_start = effect_start * 100.0;\n"
				+ "    //采样\n"
				+ "    vec4 color1 = texture2D(hl_images[0], uv);\n"
				+ "    vec4 color2 = texture2D(hl_images[1], uv);\n"
				+ "    \n"
				+ "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
				+ "    if(effect_start <= 0.0)\n"
				+ "        color = color2;\n"
				+ "    else if(effect_start >= 1.0)\n"
				+ "        color = color1;\n"
				+ "    else\n"
				+ "        color = mix(color2, color1, effect_start);\n"
				+ "    gl_FragColor = color;\n"
				+ "}\n"
				);
		texture = new FxFrame();
	}
	
	@Override
    protected void drawFrame(float time) {
		//put texture & set shader image & etc.
		program.apply();
		
		program.setHeight(height);
		program.setTime(time);
		
		program.bindTexture(0, textures[0]);
		program.bindTexture(1, textures[1]);
		// The aspect is passed every frame, so the wipe follows the renderer's current ratio; the
		// shader shrinks x when the ratio is below 1 and y otherwise.
		program.setUniform("aspect", FxRenderer.aspectRatio);
		quad.draw();
		//release shader & etc.
		program.unbind();
	}
	
	@Override
	public void setShaderParam(String name, String value){
		//this effect has no adjustable parameters
	}
}
