/*
 * One drawable entry whose matrix is built from position, rotation and scale, with opacity, curves
 * and a key that orders items when sorted.
 */
package hl.productor.animation;

public class RenderItem implements Comparable {
	public String name = "";
	public DrawType drawType = DrawType.None;
	public int meshIndex = -1;
	public MeshBuffers mesh = null;
	public int layerIndex = -1;
	public Layer layer = null;
	public Mat4 matrix = new Mat4();
	public Vec3 position = new Vec3();
	public Color2 rotation = new Color2();
	/**
	 * Starts at zero, so updateMatrix yields a degenerate matrix until scale is set.
	 */
	public Vec3 scale = new Vec3();
	public float sortKey = 0;
	public float opacity = 1.0f;
	public float tint = 1.0f;
	public float spin = 0.0f;
	public Curve[] curves = null;
	public boolean visible = false;

	/**
	 * Order matters here. setRotation overwrites the 3x3 part, so it must follow translate, which
	 * only touches the last column, and precede scale, or the scale would be lost.
	 */
	public void updateMatrix() {
		matrix.setIdentity();
		matrix.translate(position);
		matrix.setRotation(rotation);
		matrix.scale(scale);
	}

	/**
	 * Orders ascending by sortKey; equal keys or NaN compare as 0.
	 */
	@Override
	public int compareTo(Object o) {
		RenderItem other = (RenderItem) o;
		return (sortKey > other.sortKey) ? 1
				: ((sortKey < other.sortKey) ? -1 : 0);
	}
}
