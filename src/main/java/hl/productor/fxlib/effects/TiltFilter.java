package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Tilt-shift: keeps a horizontal band sharp and blurs towards the top and bottom.
 */
public class TiltFilter extends FxEffect {
	ShaderProgram program = null;
	Quad quad = null;

	public TiltFilter() {
		sourceIndex = 0;
		quad = new Quad(2,2);
		program = new ShaderProgram(""
				,"uniform sampler2D hltex1;\n"+
			     "void main(){\n"+
			     "vec2 uv=hlf_texcoord;\n"+
			     "float d=clamp(abs(uv.y-0.5)*2.0-0.3,0.0,1.0)*0.006;\n"+
			     "vec4 c=texture2D(hl_images[0],uv)*0.4;\n"+
			     "c+=texture2D(hl_images[0],uv+vec2(d,0.0))*0.15+texture2D(hl_images[0],uv-vec2(d,0.0))*0.15;\n"+
			     "c+=texture2D(hl_images[0],uv+vec2(0.0,d))*0.15+texture2D(hl_images[0],uv-vec2(0.0,d))*0.15;\n"+
			     "gl_FragColor=vec4(c.rgb,1.0);\n"+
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
