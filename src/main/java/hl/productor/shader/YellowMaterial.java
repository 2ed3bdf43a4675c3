/*
 * Colour alpha 0 leaves the texture unchanged and 1 gives texture times colour; the texture's own
 * alpha is always kept.
 */
package hl.productor.shader;

/**
 * Multiply tint: the texture mixed toward texture times colour by the alpha of the colour.
 */
public class YellowMaterial extends FxMaterialBase {
	public YellowMaterial() {
		super("void main(){\n"
				+ "vec4 c=texture2D(hl_images[0],hlf_texcoord);\n"
				+ "gl_FragColor=vec4(mix(c.rgb,c.rgb*color.rgb,color.a),c.a);\n"
				+ "}\n");
	}
}
