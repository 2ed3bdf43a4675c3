/*
 * Plain data on top of Layer: textureIndex starts at -1, the colour at opaque white, and scale2 at
 * 1 by 1.
 */
package hl.productor.theme.node;

import hl.productor.animation.Color2;
import hl.productor.animation.Layer;
import hl.productor.animation.Vec2;

/**
 * A textured layer: its texture placed by anchor and scale, cut out by a mask texture placed
 * by position and scale2, tinted by color.
 */
public class SpriteNode extends Layer {
	public int textureIndex = -1;
	public Color2 color = new Color2(1, 1, 1, 1);
	public Vec2 position = new Vec2();
	public Vec2 scale2 = new Vec2(1.0f, 1.0f);
}
