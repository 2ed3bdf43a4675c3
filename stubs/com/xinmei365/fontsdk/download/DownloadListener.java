// Stand-in for the font SDK (fonts in a folder): the stages of a font download.
package com.xinmei365.fontsdk.download;

public interface DownloadListener {

    void prepared(DownloadInfo info);

    void waited(DownloadInfo info);

    void processing(DownloadInfo info);

    void paused(DownloadInfo info);

    void canceled(DownloadInfo info);

    void failed(DownloadInfo info, int error);

    void successed(DownloadInfo info);
}
