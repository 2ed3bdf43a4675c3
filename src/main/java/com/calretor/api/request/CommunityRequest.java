package com.calretor.api.request;

import com.google.gson.Gson;

/**
 * A request to the app server: the action path it is sent to, and its fields (those of the
 * subclass included), sent as JSON with a fresh signature.
 */
public class CommunityRequest {

    private transient String actionPath;
    private String loginId;
    private String sign;

    public String getPath() {
        return actionPath;
    }

    public void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    public void setRequestUrl(String actionPath) {
        this.actionPath = actionPath;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /** The request's fields as JSON. */
    public String getParams() {
        return new Gson().toJson(this);
    }
}
