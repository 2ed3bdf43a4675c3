/*
 * Adds only a colour field to Layer; its default of opaque white leaves what lies under it
 * unchanged.
 */
package hl.productor.theme.node;

import hl.productor.animation.Color2;
import hl.productor.animation.Layer;

/**
 * A layer that multiplies what is under it by its colour.
 */
public class ColorTintNode extends Layer {
	public Color2 color = new Color2(1, 1, 1, 1);
}
