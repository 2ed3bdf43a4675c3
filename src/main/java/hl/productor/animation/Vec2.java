/*
 * Mutable two-float vector, zero by default, used for Layer anchor and scale.
 */
package hl.productor.animation;

public class Vec2 {
	public float x = 0;
	public float y = 0;

	public Vec2() {

	}

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
