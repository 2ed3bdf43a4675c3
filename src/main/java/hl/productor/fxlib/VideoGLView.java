/*
 * A GraphicsView that builds its own FxRenderer and VideoTrack at construction and links the track
 * into the renderer. It also serves as its EGL config chooser, asking for a 5-6-5 color buffer
 * with no alpha or depth.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressLint("NewApi")
public class VideoGLView extends GraphicsView implements GLSurfaceView.EGLConfigChooser {
	FxRenderer renderer2 = null;
	VideoTrack videoTrack = null;


	public VideoGLView(Context context) {
		super(context);				
		renderer2 = new FxRenderer();		
		setRenderer(renderer2);
		videoTrack = new VideoTrack();
		renderer2.setVideoTrack(videoTrack);	
	}
	
	public FxRenderer getRender(){
		return renderer2;
	}
	public VideoTrack getVideoTrack(){
		return videoTrack;
	}
	
	
	@Override  
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {  
        int[] configSpec = new int[] {  
                EGL10.EGL_RED_SIZE, 5,  
                EGL10.EGL_GREEN_SIZE, 6,  
                EGL10.EGL_BLUE_SIZE, 5,  
                EGL10.EGL_ALPHA_SIZE, 0,  
                EGL10.EGL_DEPTH_SIZE, 0,  
                EGL10.EGL_NONE  
        };  
          
        // Only one matching config is requested, and configs[0] is returned as is, so it stays
        // null when eglChooseConfig finds none.
        EGLConfig[] configs = new EGLConfig[1];  
        int[] configCounts = new int[1];  
        egl.eglChooseConfig(display, configSpec, configs, 1, configCounts);  
          
        return configs[0];  
    }  
}
