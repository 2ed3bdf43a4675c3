// Stand-in for the font SDK (fonts in a folder): one font file, in the catalogue or the local folder.
package com.xinmei365.fontsdk.bean;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.io.File;

public class Font {

    private final String sourcePath;
    FontStatus state;

    public Font(File source) {
        this.sourcePath = source.getPath();
    }

    /** The font's id: its file name without the extension. */
    public String getFontIdNo() {
        String name = getSource().getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getFontName() {
        return getFontIdNo();
    }

    public File getSource() {
        return new File(sourcePath);
    }

    /** Where the font is, or will be once downloaded, in the local folder. */
    public String getFontLocalPath() {
        return new File(FontCenter.getInstance().getLocalFolder(), getSource().getName()).getPath();
    }

    public boolean isLocalFont() {
        return new File(getFontLocalPath()).isFile();
    }

    public FontStatus getFontState() {
        if (isLocalFont()) {
            return FontStatus.LOCAL;
        }
        return state == null ? FontStatus.NONE : state;
    }

    public void setFontState(FontStatus state) {
        this.state = state;
    }

    /** An ad row is marked with 1; a font is 0. */
    public int getVolume() {
        return 0;
    }

    public void getTypeface(FontTypefaceCallBack callBack) {
        File file = isLocalFont() ? new File(getFontLocalPath()) : null;
        loadTypeface(file, callBack);
    }

    /** The preview is drawn with the font itself, from the local folder or the catalogue. */
    public void getPreviewTypeface(FontTypefaceCallBack callBack) {
        loadTypeface(isLocalFont() ? new File(getFontLocalPath()) : getSource(), callBack);
    }

    private void loadTypeface(File file, FontTypefaceCallBack callBack) {
        if (file == null || !file.isFile()) {
            callBack.onFailure(new FailureInfo(1, "font file missing: " + getFontIdNo()));
            return;
        }
        try {
            callBack.onSuccess(getFontIdNo(), Typeface.createFromFile(file));
        } catch (RuntimeException e) {
            callBack.onFailure(new FailureInfo(2, e.getMessage()));
        }
    }

    public boolean delete() {
        state = null;
        return new File(getFontLocalPath()).delete();
    }
}
