/*
 * The colour channels are multiplied by alpha on output, so a texel at alpha 0.5 adds half its
 * colour.
 */
package hl.productor.shader;

/**
 * The texture times the layer colour, premultiplied, for drawing with additive blending.
 */
public class TextureAddMaterial extends FxMaterialBase {
	public TextureAddMaterial() {
		super("void main(){\n"
				+ "vec4 c=texture2D(hl_images[0],hlf_texcoord)*color;\n"
				+ "gl_FragColor=vec4(c.rgb*c.a,c.a);\n"
				+ "}\n");
	}
}
