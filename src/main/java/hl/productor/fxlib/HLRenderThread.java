/*
 * Drives drawing for a GraphicsView on its own thread: run creates a native graphics device in the
 * pixel format given by FxFrame.pixelFormat, then draws the view's FxRenderer onto the attached
 * Surface until running is cleared. Preview frames go to the screen with swapBuffers and a sleep
 * paced by the view's FPS. Output frames are drawn between beginOutput and endOutput into the
 * view's buffer at the renderer's output size. Other threads steer the loop through shared fields
 * such as surface, surfaceChanged and running, and the static current field lets the static stop
 * calls reach the last thread built.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;
import android.view.Surface;

import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.nio.ByteBuffer;

public class HLRenderThread implements Runnable{
	String tag="HLRenderThread";
	GraphicsView view=null;
	Surface surface=null;
	/**
	 * This is the size last reported to the renderer through onSurfaceChanged; zeroing it makes
	 * the next drawn frame report the size again.
	 */
	int surfaceWidth=1, surfaceHeight=1;
	boolean renderPending=false;
	boolean running=true;
	boolean offlineRequested=false;
	boolean offlineActive=false;
	boolean frameReady=false;
	volatile boolean exited=false;
	static int idleDelay=20;
	/**
	 * Shared across instances, this is the surface last attached by changeSurface, compared by
	 * reference so an unchanged surface is not attached twice.
	 */
	static Surface lastSurface=null;
	static boolean surfaceChanged=false;
	

	public static int detectGraphicsPerformance() { return NativeGraphics.detectPerformance(); }
	
	/** The render thread made last; the editor screens stop it through the static calls below. */
	static HLRenderThread current=null;

	public HLRenderThread(GraphicsView vw){
		view=vw;
		current=this;
	}

	/**
	 * Ends the loop of the current render thread; it frees its graphics device as it leaves.
	 */
	public static void stopRender(){
		if(current!=null){
			current.running=false;
		}
	}

	public static void stopThread(){
		stopRender();
	}

	/**
	 * Forgets the current render thread once it has been stopped.
	 */
	public static void releaseRender(){
		stopRender();
		current=null;
	}

	public static void release(){
		releaseRender();
	}
	
	/**
	 * Both return 0 on success; run treats any other result as failure and returns before drawing
	 * anything.
	 */
	public int createGraphicsRGB565() { return NativeGraphics.of(this).create(false); }
	public int createGraphicsRGBA8888() { return NativeGraphics.of(this).create(true); }
	public void freeGraphics() { NativeGraphics.of(this).free(); }
	
	public void changeSurface(Surface surf) { NativeGraphics.of(this).changeSurface(surf); }
	public void makeCurrent() { NativeGraphics.of(this).makeCurrent(); }
	public static int queryValue(int index) { return NativeGraphics.queryValue(index); }
	
	public void setMode(int m) { NativeGraphics.of(this).setMode(m); }
	public void setOutputBuffer(ByteBuffer buf) { NativeGraphics.of(this).setOutputBuffer(buf); }
	
	public void resize(int w, int h) { NativeGraphics.of(this).resize(w, h); }
	
	public void swapBuffers() { NativeGraphics.of(this).swapBuffers(); }

	public void setView(GraphicsView vw) {
		DebugLog.logInfo(tag,"setView = "+vw);
		view=vw;
	}
	
	private void resetSurfaceSize(){
		surfaceWidth = 0;
        surfaceHeight = 0;
	}
	
	/**
	 * Blocks the caller until a frame has finished, unless the view is paused or gone, no surface
	 * is attached or the loop has ended. It then drops the surface and waits until the loop below
	 * goes idle or ends.
	 */
	public void stopOffline(){
       
		while(!frameReady && surface != null && !exited && view != null && !view.isPaused()) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
		surface = null;
		offlineActive = true;
		DebugLog.logInfo(tag,"Beging offline.");
		// the render loop clears offlineActive once it sees no surface
		while(offlineActive && !exited){
			setMode(999);
			surface = null;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		resetSurfaceSize();
		DebugLog.logInfo(tag,"offline quit.");
	}
	
	public void setSurface(Surface surf){
		surface=surf;
		surfaceChanged=true;
	}
	
	public static void resetLastSurface(){
		lastSurface=null;
	}
	
	public static void requestSurfaceChange(){
		surfaceChanged=true;
	}
	
	public void run() {
		DebugLog.logInfo(tag,"start render---------------------------------------");
		if(view==null) {
			DebugLog.logError(tag, "view is null!!!");
			return;
		}
		else if(surface==null){
			DebugLog.logError(tag, "surface is null!!!");
			return;
		}
		FxRenderer r = (FxRenderer) view.getRenderer();
		if(r==null) {
			DebugLog.logError(tag, "renderer of view is null!!!");
			return;
		}
		
		int result = 0;
		switch(FxFrame.pixelFormat){
		case 1:
			result = createGraphicsRGB565();
			break;
		case 2:
			result = createGraphicsRGBA8888();
		}

		if(result!=0)
		{
			DebugLog.logError(tag, "to create graphics device is failed!");
			return;
		}
		
		// Cleared so that, when surfaceChanged is set, the first loop pass attaches the surface
		// even if it is the one a previous thread used.
		lastSurface=null;
		r.onSurfaceCreated(null, null);
		surfaceWidth=surfaceHeight=0;
		int outputCount=0;
		boolean sizeAdjustedForOutput=false;
		long delta;
		
		
		// main video loop
		while(running){
			frameReady=false;
			// ---- wait for an available surface
			if(surface!=null && (view==null || !view.isPaused())){
				if(surfaceChanged && surface!=null && surface!=lastSurface){
					DebugLog.logInfo(tag,"change surface begin");
					changeSurface(surface);
					lastSurface=surface;
					// Re-read from the view, which setView can replace, so the renderer that
					// matches the new surface gets onSurfaceCreated.
					r = (FxRenderer) view.getRenderer();
					r.onSurfaceCreated(null, null);
					surfaceChanged=false;
					DebugLog.logInfo(tag,"create new surface!");
				}
				boolean isOutput = r.getRenderMode()==RenderMode.Output;
				// clear the first frames before output starts
				if(isOutput && outputCount<=3){
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
					swapBuffers();
					outputCount++;
				}
				if(isOutput){
					setOutputBuffer(view.getBuffer());
					setMode(1);
					int outWidth = r.getOutWidth();
					int outHeight = r.getOutHeight();
					DebugLog.logInfo(tag,"resize:"+outWidth+"x"+outHeight);
					// The resize happens once per output run, because sizeAdjustedForOutput is
					// cleared only by a non-output frame; a zero width or height puts it off.
					if(!sizeAdjustedForOutput && outWidth!=0 && outHeight!=0){
						resize(outWidth, outHeight);
						sizeAdjustedForOutput=true;
					}
				}
				else{
					if(view.isOutputMode())
						setMode(1);
					else
						setMode(0);
					outputCount=0;
					sizeAdjustedForOutput=false;
				}
				// This is the frame budget in milliseconds: 30 fps gives 1000/30 = 33.
				delta = (long)(1000.0f/view.getFPS());
				long startTime = System.currentTimeMillis();
				makeCurrent();
				if(isOutput){
					beginOutput();
				}
				if(isOutput){
					int outWidth = r.getOutWidth();
					int outHeight = r.getOutHeight();
					if(outWidth!=surfaceWidth || outHeight!=surfaceHeight){
						surfaceWidth=outWidth;
						surfaceHeight=outHeight;
						r.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
					}
				}
				else{
					int width = view.getWidth();
					int height = view.getHeight();
					if(width!=surfaceWidth || height!=surfaceHeight){
						surfaceWidth=width;
						surfaceHeight=height;
						r.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
					}
				}
				r.onDrawFrame(null);
				if(isOutput){
					DebugLog.logInfo(tag,".");
					endOutput();
				}
				if(!isOutput){
					swapBuffers();
					long remaining = delta-(System.currentTimeMillis()-startTime);
					DebugLog.logInfo(tag,"delta is caculated to be "+remaining);
					// Sleeps what is left of the budget, kept within 1 to 500 ms: with a 33 ms
					// budget and 20 ms spent it sleeps 13 ms, and an over-budget frame still
					// sleeps 1 ms.
					delta = Math.min(Math.max(remaining, 1), 500);
				}
				// This releases the first wait in stopOffline; output frames then loop again at
				// once without sleeping.
				frameReady=true;
				if(!isOutput){
					try {
						Thread.sleep(delta);
						DebugLog.logInfo(tag,"delta:"+delta);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				DebugLog.logInfo(tag,"run");
				continue;
			}
			try {
				Thread.sleep(idleDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reached only with no surface or a paused view; clearing offlineActive ends the
			// second wait in stopOffline.
			offlineActive = false;
			resetSurfaceSize();
		}
		
		// ---- clean up resources and quit
		freeGraphics();
		// Raised after freeGraphics, so the waits in stopOffline end only once the device is gone.
		exited = true;
		offlineActive = false;
		return;
	}
	public void beginOutput() { NativeGraphics.of(this).beginOutput(); }

	public void endOutput() { NativeGraphics.of(this).endOutput(); }
	
	static{
		DebugLog.logInfo("HLRenderThread","Load OpenGLES2 lib");
	}

}
