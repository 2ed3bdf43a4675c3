/*
 * Plain data on top of Layer: a texture index that starts at -1 and a colour that starts opaque
 * white.
 */
package hl.productor.theme.node;

import hl.productor.animation.Color2;
import hl.productor.animation.Layer;

/**
 * A matte layer: its texture shows where the matte texture is bright, its colour elsewhere.
 */
public class TextureNode extends Layer {
	public int textureIndex = -1;
	public Color2 color = new Color2(1, 1, 1, 1);
}
