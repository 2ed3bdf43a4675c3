/*
 * Mesh record with handle and count starting at -1, a name, a texture and its buffers.
 */
package hl.productor.animation;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class MeshData {
	public int handle = -1;
	public String name = "";
	public int count = -1;
	public Texture texture = null;
	public FloatBuffer vertices = null;
	public FloatBuffer texCoords = null;
	public IntBuffer indices = null;
}
