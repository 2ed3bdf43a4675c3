/*
 * Static front end whose every method forwards to NativeVideoEncoder under another name, covering
 * the output file, width, height and frame rate, preparation, per-frame encoding, ending or
 * aborting, and encoding buffers.
 */
package hl.productor.fxlib;

import java.nio.Buffer;

public class VideoEncoder {
	
	public static boolean newEncFile(String fileName) { return NativeVideoEncoder.newFile(fileName); }
	public static void setWidth(int w) { NativeVideoEncoder.setWidth(w); }
	public static void setHeight(int h) { NativeVideoEncoder.setHeight(h); }
	public static void setFPS(float f) { NativeVideoEncoder.setFps(f); }
	
	public static boolean prepareEncode(int highProfile, int swapped) { return NativeVideoEncoder.prepare(highProfile, swapped); }
	
	/**
	 * The boolean given to encode selects the input layout: false for 16-bit RGB565, true for
	 * 32-bit pixels.
	 */
	public static boolean encodeFramefromRgb565(Buffer bits) { return NativeVideoEncoder.encode(bits, false); }
	public static boolean encodeFramefromRgb32(Buffer bits) { return NativeVideoEncoder.encode(bits, true); }
	
	public static void AbortEncode() { NativeVideoEncoder.release(); }
	public static void endEncode() { NativeVideoEncoder.end(); }
	
	public static int AllocEncodingBuffer(int count) { return NativeVideoEncoder.allocBuffers(count); }
	public static void ReleaseEncodingBuffer() { NativeVideoEncoder.releaseBuffers(); }
}
