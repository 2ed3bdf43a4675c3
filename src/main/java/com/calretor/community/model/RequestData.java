/*
 * Carries one pending request: its path and params strings, the CommunityRequest they came from,
 * and the send mode and server type, all but the last two set through setters.
 */
package com.calretor.community.model;

import com.calretor.api.request.CommunityRequest;

/**
 * A request waiting to be sent: its path, its JSON parameters, how it is sent (mode 0: POST) and
 * to which server (0: the app server, otherwise the video zone).
 */
public class RequestData {

    private String path;
    private String params;
    private CommunityRequest request;
    /**
     * No setter exists for mode or serverType, so in this class both keep their starting value 0.
     */
    private int mode;
    private int serverType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public CommunityRequest getRequest() {
        return request;
    }

    public void setRequest(CommunityRequest request) {
        this.request = request;
    }

    public int getMode() {
        return mode;
    }

    public int getServerType() {
        return serverType;
    }
}
