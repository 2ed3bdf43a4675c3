/*
 * Callbacks a download reports to before it starts, on completion, and on failure with the
 * exception, a message and the task.
 */
package com.syvirel.lyricalvideomaker.materialdownload;

public interface DownloadListener2 {

    public void onPrepare(Object task);
    public void onFinish(Object result);
    public void onError(Exception ex, String msg, Object task);

}
