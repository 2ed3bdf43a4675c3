/*
 * Renders a text overlay with OpenGL ES 1.0 on a GLSurfaceView, using pixel coordinates with the
 * origin at the top-left. onSurfaceCreated sets fixed GL state. onSurfaceChanged then sizes the
 * viewport and projection, creates the GlHelper and flags a palette reload. onDrawFrame acts on
 * updateMode for each frame.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.syvirel.lyricalvideomaker.tool.DebugLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.TextEntity;

import render.gl.ColorPalette;
import render.gl.GlHelper;
import render.gl.GlUtil;

public class TextOverlayRenderer implements GLSurfaceView.Renderer {

    private MediaClip clip;

    int textureWidth;
    int textureHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private int posX;
    private int posY;
    /**
     * Set to 1 on entering onDrawFrame and back to 0 on both return paths, so readers can tell
     * whether a frame is in progress.
     */
    public int drawing;

    GlHelper glHelper;
    /**
     * 0 looks up the text at position each frame, 1 is a one-shot forced update, and 3 skips one
     * frame; modes 1 and 3 fall back to 0 after that frame.
     */
    private int updateMode;
    private int textLeft;
    private int textTop;
    private int textRight;
    private int textBottom;
    private int position;

    private boolean needsClear;
    private TextEntity currentText;

    public static int[] palette = new int[]{-1, -1206377, -1546393, -2014654, -1835008, -6351338, -9306112, -1347, -1055115, -1910962, -3687639, -5726956, -8752629, -9253539, -11152328, -15354862, -15431889, -13515134, -14440310, -16614047, -7087635, -10762524, -15357486, -13929274, -16102243, -15261761, -16249471, -4422931, -6073114, -8116524, -8844377, -1289595, -1299105, -3405508, -16777216, -2631721, -5658199, -8750470};
    private int frameCount;
    private int ready;

    @Override
    public void onDrawFrame(GL10 gl) {
        drawing = 1;
        GlUtil.begin(gl);
        GlUtil.setup(gl);
        // The first frame after onSurfaceChanged loads the palette into the new glHelper and does
        // no text lookup.
        if (needsClear) {
            needsClear = false;
            glHelper.setPalette(ColorPalette.palette);
        } else if (updateMode == 3) {
            updateMode = 0;
            GlUtil.end(gl);
            drawing = 0;
            return;
        } else {
            DebugLog.logInfo("VIDEOEDIT", "mUpdateMode " + updateMode);
            if (updateMode == 0) {
                // A negative position is clamped to 0 before the lookup.
                if (position < 0) {
                    position = 0;
                }
                if (clip != null) {
                    // currentText keeps the last result between frames, so mode 1 acts on the text
                    // found by the most recent mode-0 frame.
                    currentText = clip.findText(position);
                    if(currentText != null) {
                    }
                }
            }
            if (currentText != null) {
                DebugLog.logInfo("onDrawFrame", "title:" + currentText.title + "Size:" + currentText.size + "," + currentText.start_time + "," + currentText.end_time);
                /*
                1.Get the color.
                */
                int color = currentText.color;

                /*
                2.Fix the size.
                */
                if (currentText.text_width <= 0) {
                    currentText.text_width = 50;
                }
                if (currentText.text_height <= 0) {
                    currentText.text_height = 30;
                }

                if (updateMode == 1) {
                    DebugLog.logInfo("VIDEOEDIT", "forceUpdate0 text title:" + currentText.title + "time:" + currentText.start_time + "-" + currentText.end_time);
                    if (posX <= 0 || posY <= 0 || textRight - textLeft <= 0 || textBottom - textTop <= 0) {
                        DebugLog.logInfo("VIDEOEDIT", "abnormal position " + posX + ":" + posY + ":" + (textRight - textLeft) + ":" + (textBottom - textTop));
                    } else {
                        DebugLog.logInfo("VIDEOEDIT", "forceUpdate text title:" + currentText.title + "time:" + currentText.start_time + "-" + currentText.end_time);
                    }
                    DebugLog.logInfo("VIDEOEDIT", "forceUpdate final size:" + currentText.size + "title:" + currentText.title + " pngpath:");
                }
            } else {
                glHelper.setPalette(ColorPalette.palette);
            }
            if (updateMode == 1) {
                updateMode = 0;
            }
        }
        GlUtil.end(gl);

        drawing = 0;
    }

    /**
     * Uses a base-2 logarithm: for 720, log2 is about 9.49 and truncates to 9, and 512 is below
     * 720, so the result is 1024. For 0 the cast gives Integer.MIN_VALUE, and since shifts use
     * only the low five bits, the result is 1.
     */
    private int nextPowerOfTwo(int value) {
        int pow = (int) (Math.log(value) / Math.log(2));
        if ((1 << pow) >= value) {
            return 1 << pow;
        } else {
            return 1 << (pow + 1);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Passing bottom as height and top as 0 flips the y axis, so y grows downward from the
        // top-left.
        GLU.gluOrtho2D(gl, 0, width, height, 0);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        glHelper = new GlHelper(gl);

        frameCount = 0;
        surfaceWidth = width;
        surfaceHeight = height;

        // A 1280x720 surface, for example, gives a 2048x1024 texture size.
        textureWidth = nextPowerOfTwo(surfaceWidth);
        textureHeight = nextPowerOfTwo(surfaceHeight);

        ready = 1;
        needsClear = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0, 0, 0, 1);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }
}
