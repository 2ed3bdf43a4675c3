package hl.productor.fxlib;

import com.obsavel.videoeditor.activity.Tools;

import java.nio.ByteBuffer;

public class VideoProvider {
	public static native boolean loadFromFile(String filePath );
	public native int getVideoRotation();
	public native boolean SetStartTime(float start); 
	public native void SetEndTime(float start); 
	public native int[] nextFrame(ByteBuffer bits, int nSta);
	public native int getWidth(); 
	public native int getHeight(); 

	public static native float getFPS(); 
	public static native void AbortEncoding();
	
	public static native int getRealTrimSpotFwd(String filepath, int timeMs);
	public static native int getRealTrimSpotPrev(String filepath, int timeMs);
	
	static {
		Tools.loadFfmpegLibrary();
	}
}
