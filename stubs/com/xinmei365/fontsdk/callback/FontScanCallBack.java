// Stand-in for the font SDK (fonts in a folder): the answer to a scan of the local fonts.
package com.xinmei365.fontsdk.callback;

import com.xinmei365.fontsdk.bean.Font;

import java.util.List;

public interface FontScanCallBack {

    void onSuccess(List<Font> fonts);

    void onFailure(String message);
}
