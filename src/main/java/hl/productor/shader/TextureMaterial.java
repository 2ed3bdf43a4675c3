/*
 * One texture at slot 0, with every channel, alpha included, multiplied by the layer colour.
 */
package hl.productor.shader;

/**
 * The texture tinted by the layer colour.
 */
public class TextureMaterial extends FxMaterialBase {
	public TextureMaterial() {
		super("void main(){\n"
				+ "gl_FragColor=texture2D(hl_images[0],hlf_texcoord)*color;\n"
				+ "}\n");
	}
}
