/*
 * Adds only a colour field to Layer, opaque white until it is set.
 */
package hl.productor.theme.node;

import hl.productor.animation.Color2;
import hl.productor.animation.Layer;

/**
 * A layer added on top of what is under it, tinted by its colour.
 */
public class ColorNode extends Layer {
	public Color2 color = new Color2(1, 1, 1, 1);
}
