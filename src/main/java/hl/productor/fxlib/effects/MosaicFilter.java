/*
 * Single-input pass on a full-screen quad that snaps each texture coordinate to the centre of its
 * cell before sampling the source at slot 0.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Mosaic: the picture in square cells 1/40 of the width across, each cell the colour at its
 * centre.
 */
public class MosaicFilter extends FxEffect {
	Quad quad = null;
	ShaderProgram program = null;

	public MosaicFilter() {
		sourceIndex = 0;
		quad = new Quad(2, 2);
		// The cell is 1/40 of the texture coordinate range on each axis: u 0.13 lies in cell
		// floor(5.2) = 5 and samples (5 + 0.5) / 40 = 0.1375.
		program = new ShaderProgram(
				""
				, "void main(){\n" +
				"vec2 uv=hlf_texcoord;\n" +
				"float cell=1.0/40.0;\n" +
				"vec2 cuv=(floor(uv/cell)+0.5)*cell;\n" +
				"gl_FragColor=texture2D(hl_images[0],cuv);\n" +
				"}\n"
		);
	}

	@Override
	protected void drawFrame(float time) {
		program.apply();
		program.setDuration(height);
		program.setTime(time);
		program.bindTexture(0, textures[sourceIndex]);
		quad.draw();
		program.unbind();
	}

	@Override
	public void setShaderParam(String key, String value) {
	}
}
