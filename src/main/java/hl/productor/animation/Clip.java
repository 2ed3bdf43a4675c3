/*
 * Plain holder: a name, a speed starting at 1, a scene root, render items and two matrices.
 */
package hl.productor.animation;

public class Clip {
	public String name = "";
	public float speed = 1.0f;
	public SceneNode root = null;
	public RenderItem[] items = null;
	public Mat4 fromMatrix = null;
	public Mat4 toMatrix = null;
}
