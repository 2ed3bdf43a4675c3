/*
 * Plain holder for a name, two matrices and a time value.
 */
package hl.productor.animation;

public class Keyframe {
	public String name = "";
	public Mat4 startMatrix = null;
	public Mat4 endMatrix = null;
	public float time = 0;
}
