/*
 * Receives a status code and the raw body from httpGetBytes.
 */
package com.syvirel.lyricalvideomaker.fileio;

public interface ResponseCallback
{
    void onResponse(int code, byte[] data);
}
