// Stand-in for the font SDK (fonts in a folder): the answer to a font list request.
package com.xinmei365.fontsdk.callback;

public interface IHttpCallBack {

    void onSuccess(Object data);

    void onErr(int errCode, String errMsg);
}
