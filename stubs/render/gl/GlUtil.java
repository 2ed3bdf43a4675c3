// Stand-in for the render.gl helper library: frame begin/setup/end on a GL10 context.
package render.gl;

import javax.microedition.khronos.opengles.GL10;

public class GlUtil {

    /** Starts a frame: clears colour and depth. */
    public static void begin(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    /** 2D drawing state: blending on, depth test off, model-view reset. */
    public static void setup(GL10 gl) {
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /** Ends a frame: hands the commands to the GPU. */
    public static void end(GL10 gl) {
        gl.glFlush();
    }
}
