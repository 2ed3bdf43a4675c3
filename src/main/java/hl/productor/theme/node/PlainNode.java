/*
 * Layer with one colour field, opaque white until set.
 */
package hl.productor.theme.node;

import hl.productor.animation.Color2;
import hl.productor.animation.Layer;

/**
 * A layer of one plain colour.
 */
public class PlainNode extends Layer {
	public Color2 color = new Color2(1, 1, 1, 1);
}
