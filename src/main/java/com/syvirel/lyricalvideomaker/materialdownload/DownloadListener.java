package com.syvirel.lyricalvideomaker.materialdownload;

/** The download listener under the name some screens import; the calls are those of DownloadListener2. */
public interface DownloadListener extends DownloadListener2 {
}
