/*
 * Holds the target path, sign and loginId of a community-server request and turns the object into
 * its JSON parameters with Gson. Subclasses add fields to that JSON, while the path, set through
 * any of three equivalent setters, is left out of it.
 */
package com.calretor.api.request;

import com.google.gson.Gson;

/**
 * A request to the community server: the path it goes to, the caller's login and sign, and the
 * fields of the subclass, which are sent as the JSON parameters.
 */
public class CommunityRequest {

    /**
     * Being transient keeps Gson from writing the path into the JSON that getParams returns.
     */
    private transient String path;
    private String sign;
    private String loginId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The action path under the names the material screens set it by (MusicInfo has its own setPath). */
    public void setActionPath(String path) {
        this.path = path;
    }

    public void setRequestUrl(String path) {
        this.path = path;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    /** The request's fields as JSON. */
    public String getParams() {
        // Gson serializes the runtime class, so a subclass's fields are included; by default it
        // leaves out null fields, so an unset sign gives no sign key.
        return new Gson().toJson(this);
    }
}
