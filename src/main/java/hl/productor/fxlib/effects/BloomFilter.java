package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Bloom: adds a blurred copy of the bright parts back onto the frame.
 */
public class BloomFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;

	public BloomFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		program = new ShaderProgram(""
				,"uniform sampler2D hltex1;\n"+
			     "void main(){\n"+
			     "vec2 uv=hlf_texcoord;\n"+
			     "vec4 c=texture2D(hl_images[0],uv);\n"+
			     "vec3 b=vec3(0.0);\n"+
			     "for(int i=-2;i<=2;i++){for(int j=-2;j<=2;j++){\n"+
			     "vec3 s=texture2D(hl_images[0],uv+vec2(float(i),float(j))*0.004).rgb;\n"+
			     "b+=max(s-vec3(0.6),vec3(0.0));}}\n"+
			     "gl_FragColor=vec4(clamp(c.rgb+b/25.0*2.0,0.0,1.0),1.0);\n"+
			     "}\n"
		);
	}

	@Override
	protected void drawFrame(float time) {
		program.apply();
		program.setDuration(duration);
		program.setTime(time);
		program.bindTexture(0, textures[0]);
		quad.draw();
		program.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
	}
}
