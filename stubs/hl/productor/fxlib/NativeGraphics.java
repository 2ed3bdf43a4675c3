// Stand-in for the native graphics library behind HLRenderThread's native methods: an EGL14 context drawing to the view's surface, or offscreen for an export.
package hl.productor.fxlib;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;

public class NativeGraphics {
    static final Map<Object, NativeGraphics> devices = new WeakHashMap<Object, NativeGraphics>();

    static NativeGraphics last = null;
    EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    EGLContext context = EGL14.EGL_NO_CONTEXT;
    EGLConfig config = null;
    EGLSurface window = EGL14.EGL_NO_SURFACE;
    EGLSurface offscreen = EGL14.EGL_NO_SURFACE;
    int mode = 0;
    int width = 1, height = 1;
    boolean rgba = false;
    ByteBuffer output = null;

    public static synchronized NativeGraphics of(Object owner) {
        NativeGraphics g = devices.get(owner);
        if (g == null) {
            g = new NativeGraphics();
            devices.put(owner, g);
        }
        return g;
    }

    /** Makes the display, context and a small offscreen surface; 0 on success. */
    public int create(boolean rgba8888) {
        rgba = rgba8888;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return -1;
        }
        int[] attribs = {EGL14.EGL_RED_SIZE, rgba ? 8 : 5, EGL14.EGL_GREEN_SIZE, rgba ? 8 : 6,
                EGL14.EGL_BLUE_SIZE, rgba ? 8 : 5, EGL14.EGL_ALPHA_SIZE, rgba ? 8 : 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return -1;
        }
        config = configs[0];
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (context == EGL14.EGL_NO_CONTEXT) {
            return -1;
        }
        resize(1, 1);
        return 0;
    }

    public void changeSurface(Surface surface) {
        if (window != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, window);
            window = EGL14.EGL_NO_SURFACE;
        }
        if (surface != null && config != null) {
            window = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        }
    }

    /** Offscreen surface of the export size. */
    public void resize(int w, int h) {
        last = this;
        width = Math.max(1, w);
        height = Math.max(1, h);
        if (offscreen != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, offscreen);
        }
        offscreen = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
    }

    /** 0 draws on the view's surface, 1 offscreen for an export. */
    public void setMode(int m) {
        mode = m;
    }

    public void setOutputBuffer(ByteBuffer buffer) {
        output = buffer;
    }

    public void makeCurrent() {
        EGLSurface target = (mode == 1 || window == EGL14.EGL_NO_SURFACE) ? offscreen : window;
        EGL14.eglMakeCurrent(display, target, target, context);
    }

    public void swapBuffers() {
        if (window != EGL14.EGL_NO_SURFACE) {
            EGL14.eglSwapBuffers(display, window);
        }
    }

    public void beginOutput() {
        GLES20.glViewport(0, 0, width, height);
    }

    /** Reads the export frame into the output buffer, RGBA or RGB565 as the device was made. */
    public void endOutput() {
        if (output == null) {
            return;
        }
        output.position(0);
        if (rgba) {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, output);
        } else {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, output);
        }
        output.position(0);
    }

    public void free() {
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (window != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, window);
        }
        if (offscreen != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, offscreen);
        }
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
        window = offscreen = EGL14.EGL_NO_SURFACE;
        context = EGL14.EGL_NO_CONTEXT;
        display = EGL14.EGL_NO_DISPLAY;
    }

    /** Values the library reports: the size of the last offscreen surface made (0, 1). */
    public static int queryValue(int index) {
        NativeGraphics g = last;
        if (g == null) {
            return 0;
        }
        return index == 0 ? g.width : index == 1 ? g.height : 0;
    }

    /** How many rendering threads the device can run side by side: its processor count. */
    public static int detectPerformance() {
        return Runtime.getRuntime().availableProcessors();
    }
}
