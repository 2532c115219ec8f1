/*
 * Plain bean holding the nine fields of ClientActionLogRequest again, plus loggerName, message and
 * params, all strings with getters and setters and no logic. The two classes share no base type,
 * so nothing set on one reaches the other, and code filling both must set each field itself. With
 * no constructor declared, every field starts as null.
 */
package com.minobex.ns.model.log;

/**
 * A client procedure log record (failed requests) posted to the log gateway's procedure record.
 */
public class ClientActionProduceLogRequest {
    private String actionName;
    private String channel;
    private String appKey;
    private String env;
    private String category;
    private String action;
    private String level;
    private String uid;
    private String msg;
    /**
     * These three fields exist only in this record, not in ClientActionLogRequest.
     */
    private String loggerName;
    private String message;
    /**
     * params is a single string, so any structured parameters must be turned into text before they
     * are set.
     */
    private String params;

    public String getActionName() { return actionName; }
    public void setActionName(String actionName) { this.actionName = actionName; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getEnv() { return env; }
    public void setEnv(String env) { this.env = env; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getLoggerName() { return loggerName; }
    public void setLoggerName(String loggerName) { this.loggerName = loggerName; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getParams() { return params; }
    public void setParams(String params) { this.params = params; }
}
