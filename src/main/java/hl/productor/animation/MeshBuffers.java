/*
 * Buffers for one mesh: vertex, texture-coordinate and int index data, plus counts and stride.
 */
package hl.productor.animation;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class MeshBuffers {
	public int vertexCount = 0;
	public int indexCount = 0;
	public FloatBuffer vertices = null;
	public FloatBuffer texCoords = null;
	public IntBuffer indices = null;
	public int stride = 0;
}
