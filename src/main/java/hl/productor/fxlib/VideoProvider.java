/*
 * Wraps the static FfmpegFrameSource: it loads a file, sets start and end times, pulls frames into
 * a caller's buffer, reports size, rotation and frame rate, and finds trim points. Instances keep
 * no state, so every instance reaches the same static calls.
 */
package hl.productor.fxlib;

import com.obsavel.videoeditor.activity.Tools;

import java.nio.ByteBuffer;

public class VideoProvider {
	public static boolean loadFromFile(String filePath ) { return FfmpegFrameSource.load(filePath); }
	public int getVideoRotation() { return FfmpegFrameSource.getRotation(); }
	public boolean SetStartTime(float start) { return FfmpegFrameSource.setStart(start); }
	public void SetEndTime(float start) { FfmpegFrameSource.setEnd(start); }
	public int[] nextFrame(ByteBuffer bits, int nSta) { return FfmpegFrameSource.nextFrame(bits, nSta); }
	public int getWidth() { return FfmpegFrameSource.getWidth(); }
	public int getHeight() { return FfmpegFrameSource.getHeight(); }

	public static float getFPS() { return FfmpegFrameSource.getFps(); }
	public static void AbortEncoding() { FfmpegFrameSource.abort(); }
	
	public static int getRealTrimSpotFwd(String filepath, int timeMs) { return FfmpegFrameSource.trimSpot(filepath, timeMs, true); }
	public static int getRealTrimSpotPrev(String filepath, int timeMs) { return FfmpegFrameSource.trimSpot(filepath, timeMs, false); }
	
	static {
		// The ffmpeg library is loaded once, when the class initializes, before any of these calls
		// can run.
		Tools.loadFfmpegLibrary();
	}
}
