// Stand-in for the font SDK (fonts in a folder): the answer to a typeface request.
package com.xinmei365.fontsdk.callback;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.bean.FailureInfo;

public interface FontTypefaceCallBack {

    void onSuccess(String fontIdNo, Typeface typeface);

    void onFailure(FailureInfo failureInfo);
}
