/*
 * Performs a clock-style wipe between two images: a pixel changes from the first image to the
 * second when the sweeping angle passes it, with a narrow soft edge. The vertex shader scales
 * texture coordinates by target_fix and flattens depth. drawFrame feeds time, the two images and
 * the renderer's aspect ratio to the fragment shader.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * 过渡效果：rotateWipe
 */
public class RotateWipeEffect extends FxEffect {
	Quad quad = null;
	ShaderProgram shader = null;
	FxFrame overlayTexture = null;
	Bitmap overlayBitmap = null;
	boolean overlayPending = true;

	public RotateWipeEffect() {
		String vs = "void main(){\n"
				+ "vec4 pos=vec4(hlv_position.xyz,1);\n"
				+ "pos.z*=0.001;\n"
				+ "float uvx=hlv_texcoord.x*target_fix.x;\n" + "float uvy=hlv_texcoord.y*target_fix.y;\n" + "gl_Position=pos;\n" + "hlf_texcoord=vec2(uvx,uvy);\n" + "}\n";
		// The pixel's angle about the centre, after aspect correction, is mapped to 0..1 and
		// compared with t = time / duration. effect_start is (angle + 1/144 - t) * 144, so the
		// blend band is 1/144 of a turn wide. At t = 0.5 an angle of 0.5 gives 1 and shows
		// hl_images[0], while an angle of 0.49 gives about -0.44 and shows hl_images[1].
		String ps = "uniform float aspect;" + "void main(){\n" + "    vec2 uv = hlf_texcoord;\n" + "    //用位移后的纹理坐标计算相应的角度\n"
				+ "    vec2 tex = uv;\n" + "    tex = tex - 0.5;\n" + "    if(aspect < 1.0)\n" + "        tex.x = tex.x * aspect;\n" + "    else\n"
				+ "        tex.y = tex.y / aspect;\n" + "    //对角度进行变换，旋转180度\n" + "    tex.x = tex.x * cos(3.14159) - tex.y * sin(3.14159);\n"
				+ "    tex.y = tex.x * sin(3.14159) + tex.y * cos(3.14159);\n" + "    //计算相应的角度\n" + "    float pix_angle = atan(tex.x, tex.y);\n"
				+ "    //将角度-pi~pi映射到0~1\n" + "    float normal_angle = (pix_angle + 3.14159 ) / (2.0 * 3.14159);\n" + "    //渐变偏移量\n"
				+ "    float fade_offset = time / duration;\n" + "    //effect\n" + "    float effect_start = normal_angle + 1.0 / 144.0 - fade_offset;\n"
				+ "    //effect scale\n" + "    effect_start = effect_start * 144.0;\n" + "    //hl_images[0], hl_iamges[1] sample\n"
				+ "    vec4 color1 = texture2D(hl_images[0], uv);\n" + "    vec4 color2 = texture2D(hl_images[1], uv);\n"
				+ "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n" + "    if(effect_start <= 0.0)\n" + "        color = color2;\n" + "    else if(effect_start >= 1.0)\n"
				+ "        color = color1;\n" + "    else\n" + "        color = mix(color2, color1, effect_start);\n" + "    gl_FragColor = color;\n" + "}\n";
		quad = new Quad(2F, 2F);
		shader = new ShaderProgram(vs, ps);
		overlayTexture = new FxFrame();
	}

	@Override
	protected void drawFrame(float time) {
		shader.apply();
		shader.setDuration(height);
		shader.setTime(time);
		shader.bindTexture(0, textures[0]);
		shader.bindTexture(1, textures[1]);
		shader.setUniform("aspect", FxRenderer.aspectRatio);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {

	}
}
