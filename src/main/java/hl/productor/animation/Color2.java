/*
 * A mutable holder of four public floats, filled directly or from an array.
 */
package hl.productor.animation;

/**
 * Four floats: a colour (r, g, b, a) or a rotation quaternion (x, y, z, w). Missing values read
 * as the identity quaternion (0, 0, 0, 1).
 */
public class Color2 {
	public float x = 0;
	public float y = 0;
	public float z = 0;
	public float w = 1;

	public Color2() {
	}

	public Color2(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public Color2(float[] p) {
		if (p == null)
			return;
		// A null array keeps the defaults, and a shorter one fills from the front: {0.5f, 0.2f}
		// gives (0.5, 0.2, 0, 1).
		if (p.length > 0) x = p[0];
		if (p.length > 1) y = p[1];
		if (p.length > 2) z = p[2];
		if (p.length > 3) w = p[3];
	}
}
