/*
 * A mutable bean with a getter and setter for each field. Every field starts null, including the
 * boxed uuid, so any field never set reads as null rather than 0 or an empty value. appinfo is
 * read by position, so the order of its entries matters.
 */
package com.minobex.sdk.model;

import java.util.List;

/**
 * The initsdk.nse answer: result code and message ("success"), the user's uuid, the api and
 * resource tokens, the session id, and appinfo [user app id, -, resource app id, resource key].
 */
public class RespInit {
    private String result;
    private String message;
    private Long uuid;
    private String apitoken;
    private String restoken;
    private String usessionid;
    private List<String> appinfo;

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Long getUuid() { return uuid; }
    public void setUuid(Long uuid) { this.uuid = uuid; }
    public String getApitoken() { return apitoken; }
    public void setApitoken(String apitoken) { this.apitoken = apitoken; }
    public String getRestoken() { return restoken; }
    public void setRestoken(String restoken) { this.restoken = restoken; }
    public String getUsessionid() { return usessionid; }
    public void setUsessionid(String usessionid) { this.usessionid = usessionid; }
    public List<String> getAppinfo() { return appinfo; }
    public void setAppinfo(List<String> appinfo) { this.appinfo = appinfo; }

    @Override
    public String toString() {
        // Lists only result, message and uuid, so the tokens, the session id and appinfo never
        // appear in the string.
        return "RespInit{result=" + result + ", message=" + message + ", uuid=" + uuid + "}";
    }
}
