/*
 * Node in a parent/children tree carrying a matrix, a z order, a rotation, a mesh and a tag; each
 * node creates its own ShaderProgram.
 */
package hl.productor.animation;

import hl.productor.shader.UnlitMaterial;
import hl.productor.fxlib.ShaderProgram;

public class SceneNode {
	public SceneNode parent = null;
	public String name = "";
	public Mat4 matrix = null;
	public SceneNode[] children = null;
	public Color2 rotation = new Color2();
	public float zOrder = 0;
	public MeshData meshData = null;
	public AnimationTag tag = null;
	UnlitMaterial sprite = null;
	ShaderProgram tween = new ShaderProgram();
}
