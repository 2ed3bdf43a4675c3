/*
 * Wraps a column-major float[16] and forwards to android.opengl.Matrix. Instance methods change
 * values in place, while transpose, ortho, multiply and transformVector return new objects.
 * Because translate and scale post-multiply, the most recent call is the first to act on a vector.
 */
package hl.productor.animation;

import android.opengl.Matrix;

public class Mat4 {
	public float[] values = null;

	public Mat4() {
		values = new float[16];
		Matrix.setIdentityM(values, 0);
	}

	/**
	 * Keeps the given array itself, not a copy, so changes show through both holders.
	 */
	public Mat4(float[] vs) {
		values = vs;
	}

	public void setIdentity() {
		Matrix.setIdentityM(values, 0);
	}

	public void translate(Vec3 t) {
		Matrix.translateM(values, 0, t.x, t.y, t.z);
	}

	public void translate(Vec2 t) {
		Matrix.translateM(values, 0, t.x, t.y, 0.0f);
	}

	public void rotate(Vec3 r, float angle) {
		Matrix.rotateM(values, 0, angle, r.x, r.y, r.z);
	}

	/**
	 * Writes the standard quaternion-to-matrix terms from q's x, y, z and w into the upper 3x3,
	 * overwriting rather than multiplying. The translation column and the bottom row stay
	 * untouched.
	 */
	public void setRotation(Color2 q) {
		float xx = q.x * q.x;
		float xy = q.x * q.y;
		float xz = q.x * q.z;
		float xw = q.x * q.w;
		float yy = q.y * q.y;
		float yz = q.y * q.z;
		float yw = q.y * q.w;
		float zz = q.z * q.z;
		float zw = q.z * q.w;

		values[0] = 1 - 2 * (yy + zz);
		values[4] = 2 * (xy - zw);
		values[8] = 2 * (xz + yw);

		values[1] = 2 * (xy + zw);
		values[5] = 1 - 2 * (xx + zz);
		values[9] = 2 * (yz - xw);

		values[2] = 2 * (xz - yw);
		values[6] = 2 * (yz + xw);
		values[10] = 1 - 2 * (xx + yy);
	}

	public void scale(Vec3 s) {
		Matrix.scaleM(values, 0, s.x, s.y, s.z);
	}

	public void scale(Vec2 s) {
		Matrix.scaleM(values, 0, s.x, s.y, 1.0f);
	}

	public Mat4 transpose() {
		Mat4 m = new Mat4();
		Matrix.transposeM(m.values, 0, values, 0);
		return m;
	}

	/**
	 * Builds into a fresh array that the returned Mat4 then owns, with near and far passed as 1000
	 * and -1000.
	 */
	public static Mat4 ortho(float left, float right, float top, float bottom) {
		float[] vs = new float[16];
		Matrix.orthoM(vs, 0, left, right, bottom, top, 1000, -1000);

		return new Mat4(vs);
	}

	/**
	 * Returns a times b, so b acts on a vector first.
	 */
	public static Mat4 multiply(Mat4 a, Mat4 b) {
		float[] vs = new float[16];
		Matrix.multiplyMM(vs, 0, a.values, 0, b.values, 0);
		return new Mat4(vs);
	}

	/**
	 * Multiplies m by p taken as a column vector.
	 */
	public static Color2 transformVector(Mat4 m, Color2 p)
	{
		float[] s = new float[]{p.x, p.y, p.z, p.w};
		float[] vs = new float[4];
		Matrix.multiplyMV(vs, 0, m.values, 0, s, 0);

		return new Color2(vs[0], vs[1], vs[2], vs[3]);
	}
}
