/*
 * Builds two direct float buffers once per quad, positions and texture coordinates, and draws them
 * as a four-vertex triangle strip. Quad(2, 2) spans -1 to 1 on both axes, the whole clip space,
 * which is why the effects use it for full-screen passes.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A rectangle of the given width and height centred on the origin, with texture coordinates from
 * 0 to 1; flip turns the texture upside down. Drawn through the attribute slots ShaderProgram
 * binds: 1 for hlv_position, 2 for hlv_texcoord.
 */
public class Quad {
	FloatBuffer vertices;
	FloatBuffer texCoords;

	public Quad(float width, float height) {
		this(width, height, false);
	}

	public Quad(float width, float height, boolean flip) {
		float x = width / 2.0f;
		float y = height / 2.0f;
		// Order bottom-left, bottom-right, top-left, top-right, as a triangle strip needs for two
		// triangles.
		float[] pos = {-x, -y, 0, x, -y, 0, -x, y, 0, x, y, 0};
		// Flipped, bottom-left samples (0, 1) and top-left (0, 0), so the picture is upside down.
		float[] uv = flip ? new float[]{0, 1, 1, 1, 0, 0, 1, 0}
				: new float[]{0, 0, 1, 0, 0, 1, 1, 1};
		vertices = toBuffer(pos);
		texCoords = toBuffer(uv);
	}

	private static FloatBuffer toBuffer(float[] values) {
		// 4 bytes per float; direct and in native order because GL reads the memory outside the
		// Java heap.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		// Rewinds so GL reads from the first value rather than from the end of the put.
		buffer.position(0);
		return buffer;
	}

	public void draw() {
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, vertices);
		GLES20.glEnableVertexAttribArray(2);
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Turning the arrays off afterwards keeps a later draw from reading these buffers by
		// mistake.
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);
	}
}
