// Stand-in for the font SDK (fonts in a folder): the state of one font download.
package com.xinmei365.fontsdk.download;

import com.xinmei365.fontsdk.bean.Font;

public class DownloadInfo {

    private final Font font;
    private long total;
    private long done;

    public DownloadInfo(Font font, long total) {
        this.font = font;
        this.total = total;
    }

    public Font getFont() {
        return font;
    }

    public void setDone(long done) {
        this.done = done;
    }

    public int getPercent() {
        return total <= 0 ? 0 : (int) (done * 100 / total);
    }
}
