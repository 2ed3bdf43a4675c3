/*
 * Hosts an FxRenderer that is given a new VideoTrack, asking for an OpenGL ES 2 context and, on
 * every model except one, an RGB565 surface with no alpha, depth or stencil.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressLint("NewApi")
public class FxSurfaceView extends GLSurfaceView implements GLSurfaceView.EGLConfigChooser{


	public FxSurfaceView(Context context) {
		super(context);
		renderer =  new FxRenderer();
		// The client version and config chooser must be set before setRenderer, because
		// GLSurfaceView rejects those calls once a renderer is attached.
		setEGLContextClientVersion(2);
		boolean es2 = Build.MODEL.equalsIgnoreCase("ZTE V987") ? false : true;
		if (es2) {
			setEGLConfigChooser(5, 6, 5, 0, 0, 0);
		}
		setRenderer(renderer);
		videoTrack = new VideoTrack();
		renderer.setVideoTrack(videoTrack);
	}

	FxRenderer renderer = null;
	VideoTrack videoTrack = null;

	public FxRenderer getRender(){
		return renderer;
	}

	public VideoTrack getVideoTrack() {
		return videoTrack;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int attrib[] = new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE,
				6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };

		int[] configCounts = new int[1];
		EGLConfig[] configs = new EGLConfig[1];
		egl.eglChooseConfig(display, attrib, configs, 1, configCounts);
		return configs[0];
	}

}
