package hl.productor.fxlib;

import java.nio.Buffer;

/**
 * Every method is static, so encoder state is shared process-wide rather than held per object.
 */
public class VideoEncoder {
	
	public static native boolean newEncFile(String fileName);
	public static native void setWidth(int w);
	public static native void setHeight(int h);
	public static native void setFPS(float f);
	
	public static native boolean prepareEncode(int w, int h);
	
	public static native boolean encodeFramefromRgb565(Buffer bits);
	public static native boolean encodeFramefromRgb32(Buffer bits);
	
	public static native void AbortEncode();
	public static native void endEncode();
	
	public static native int AllocEncodingBuffer(int count);
	public static native void ReleaseEncodingBuffer();
}
