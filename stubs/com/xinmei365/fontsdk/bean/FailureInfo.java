// Stand-in for the font SDK (fonts in a folder): why a request failed.
package com.xinmei365.fontsdk.bean;

public class FailureInfo {

    private final int code;
    private final String message;

    public FailureInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
