package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Magnifies the frame about its centre, 1.0 at the start to 1.2 at the end of the clip.
 */
public class ZoomFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;

	public ZoomFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		program = new ShaderProgram(""
				,"uniform sampler2D hltex1;\n"+
			     "void main(){\n"+
			     "float p=duration>0.0?clamp(time/duration,0.0,1.0):0.0;\n"+
			     "float s=1.0/(1.0+0.2*p);\n"+
			     "vec2 uv=(hlf_texcoord-vec2(0.5))*s+vec2(0.5);\n"+
			     "gl_FragColor=texture2D(hl_images[0],uv);\n"+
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
