package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Warm faded instant-photo look: lifted blacks, warm highlights and a soft vignette.
 */
public class PolaroidLutFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;

	public PolaroidLutFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		program = new ShaderProgram(""
				,"uniform sampler2D hltex1;\n"+
			     "void main(){\n"+
			     "vec2 uv=hlf_texcoord;\n"+
			     "vec4 c=texture2D(hl_images[0],uv);\n"+
			     "vec3 r=c.rgb*vec3(1.05,1.0,0.88)*0.85+vec3(0.08,0.07,0.05);\n"+
			     "float v=1.0-0.35*dot(uv-vec2(0.5),uv-vec2(0.5));\n"+
			     "gl_FragColor=vec4(clamp(r*v,0.0,1.0),1.0);\n"+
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
