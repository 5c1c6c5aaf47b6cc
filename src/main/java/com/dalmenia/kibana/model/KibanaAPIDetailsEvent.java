/*
 * Carries one backend call's details for KibanaEventTracker.sendAPIEvent, set field by field and
 * read by Gson. Fields never set stay null, and Gson leaves null fields out of the JSON by
 * default.
 */
package com.dalmenia.kibana.model;

/**
 * One backend call: its type, URL, response and whether it succeeded.
 */
public class KibanaAPIDetailsEvent {
    private String requestType;
    private String requestUrl;
    private String response;
    private String responseStatus;

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }
}
