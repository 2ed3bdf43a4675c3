/*
 * mix is weighted by the matte's red channel: red 0.25 gives three quarters layer colour and one
 * quarter texture.
 */
package hl.productor.shader;

/**
 * Matte: the texture where the matte texture is bright, the layer colour elsewhere.
 */
public class MatteMaterial extends FxMaterialBase {
	public MatteMaterial() {
		super("void main(){\n"
				+ "vec4 c=texture2D(hl_images[0],hlf_texcoord);\n"
				+ "float m=texture2D(hl_images[1],hlf_texcoord).r;\n"
				+ "gl_FragColor=mix(color,c,m);\n"
				+ "}\n");
	}
}
