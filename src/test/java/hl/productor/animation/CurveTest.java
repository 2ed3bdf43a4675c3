/*
 * Checks Curve.sample, which reads a per-frame value array at a time and frame rate. Also checks
 * Mat4.setRotation, which turns a quaternion held in a Color2 into a matrix that transformVector
 * applies to a point.
 */
package hl.productor.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A theme curve's value at given times, and the rotation a keyframe quaternion gives. */
@RunWith(RobolectricTestRunner.class)
public class CurveTest {

    @Test
    public void curveBlendsNeighbourFramesAndHoldsTheLast() {
        Curve curve = new Curve();
        curve.values = new float[]{0f, 10f, 20f, 40f};
        // 10 frames a second: 0.15 s is halfway between frames 1 and 2.
        assertEquals(0f, curve.sample(0f, 10f), 1e-4);
        assertEquals(15f, curve.sample(0.15f, 10f), 1e-4);
        // 0.25 s at 10 frames a second is frame 2.5, halfway from 20 to 40, so 30.
        assertEquals(30f, curve.sample(0.25f, 10f), 1e-4);
        assertEquals(40f, curve.sample(0.3f, 10f), 1e-4);
        // Past the last frame the curve stays at its last value.
        assertEquals(40f, curve.sample(2f, 10f), 1e-4);
    }

    @Test
    public void quaternionTurnsAPointAboutZ() {
        // With x, y, z, w = 0, 0, sin 45°, cos 45° (equal at 45°), this is a 90° turn about z,
        // which takes (1,0,0) to (0,1,0). The w of 1 must come back unchanged.
        float s = (float) Math.sin(Math.PI / 4);
        Mat4 m = new Mat4();
        m.setRotation(new Color2(0f, 0f, s, s));
        Color2 p = Mat4.transformVector(m, new Color2(1f, 0f, 0f, 1f));
        assertEquals(0f, p.x, 1e-4);
        assertEquals(1f, p.y, 1e-4);
        assertEquals(0f, p.z, 1e-4);
        assertEquals(1f, p.w, 1e-4);
    }
}
