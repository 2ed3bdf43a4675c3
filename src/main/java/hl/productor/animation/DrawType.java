/*
 * Whether a RenderItem draws nothing or a mesh; items start at None.
 */
package hl.productor.animation;

enum DrawType {
	None,
	Mesh
}
