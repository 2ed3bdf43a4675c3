/*
 * Ignores every texture and coordinate; each pixel takes the colour uniform as it is.
 */
package hl.productor.shader;

/**
 * Plain colour: the layer colour, no texture.
 */
public class UnlitMaterial extends FxMaterialBase {
	public UnlitMaterial() {
		super("void main(){\n"
				+ "gl_FragColor=color;\n"
				+ "}\n");
	}
}
