/*
 * Samples two textures: slot 0 gives the colour and slot 1's red channel scales alpha, so mask red
 * 0.5 halves it.
 */
package hl.productor.shader;

/**
 * The texture tinted by the layer colour, its alpha times the red channel of the mask texture.
 */
public class MaskMaterial extends FxMaterialBase {
	public MaskMaterial() {
		super("void main(){\n"
				+ "vec4 c=texture2D(hl_images[0],hlf_texcoord)*color;\n"
				+ "float m=texture2D(hl_images[1],hlf_texcoord).r;\n"
				+ "gl_FragColor=vec4(c.rgb,c.a*m);\n"
				+ "}\n");
	}
}
