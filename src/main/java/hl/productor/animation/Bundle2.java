/*
 * Holds one instance each of six material classes from the shader package. The constructor builds
 * all six, so no field is null after construction unless it is reassigned.
 */
package hl.productor.animation;

import hl.productor.shader.MaskMaterial;
import hl.productor.shader.MatteMaterial;
import hl.productor.shader.TextureAddMaterial;
import hl.productor.shader.TextureMaterial;
import hl.productor.shader.UnlitMaterial;
import hl.productor.shader.YellowMaterial;

public class Bundle2 {
	public UnlitMaterial sprite = null;
	public MaskMaterial mesh = null;
	public TextureMaterial timeline = null;
	public TextureAddMaterial easing = null;
	public YellowMaterial motion = null;
	public MatteMaterial camera = null;

	public Bundle2() {
		sprite = new UnlitMaterial();
		mesh = new MaskMaterial();
		timeline = new TextureMaterial();
		easing = new TextureAddMaterial();
		motion = new YellowMaterial();
		camera = new MatteMaterial();
	}
}
