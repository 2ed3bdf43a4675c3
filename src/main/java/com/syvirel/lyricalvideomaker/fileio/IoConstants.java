/*
 * Holds shared static I/O settings: a 2048-byte buffer with read offset 0, an end-of-stream value
 * of -1, a 5000 ms timeout, and a success/failure callback.
 */
package com.syvirel.lyricalvideomaker.fileio;

public class IoConstants {

    static int bufferSize = 2048;
    static int readOffset = 0;
    static byte[] buffer = new byte[bufferSize];
    static int endOfStream = -1;

    public static int timeoutMillis = 5000;

    public interface ResultCallback {
        void onFailed(String obj);

        void onSuccess(Object obj);
    }
}
