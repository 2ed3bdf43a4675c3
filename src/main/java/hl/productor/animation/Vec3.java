/*
 * Mutable three-float vector, zero by default, with constructors from values or an array.
 */
package hl.productor.animation;

public class Vec3 {
	public float x = 0;
	public float y = 0;
	public float z = 0;

	public Vec3() {

	}

	public Vec3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Reads p[0] to p[2]; a shorter array throws.
	 */
	public Vec3(float[] p) {
		x = p[0];
		y = p[1];
		z = p[2];
	}
}
