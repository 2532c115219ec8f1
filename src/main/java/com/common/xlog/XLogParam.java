/*
 * Chainable, mutable log record that XLog.addParam serializes to JSON. The constructor is private,
 * so outside code starts from getDefaultParam, which runs judgeEmpty to fill blank fields with
 * defaults, generated device details and the creation time. Message content can be collected in
 * msgMap through addMsgValue or addData, and addParam later turns that map into msg. Most setters
 * change a field in place and return this, so calls can be chained.
 */
package com.common.xlog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class XLogParam {
    private String appKey;          // AppKey
    private String env = XEnv.prod.name();           // 环境变量
    private String category;        // 上报类别
    private String action = "Common";        // 上报事件
    private String uid = "";           // 用户 ID
    private String openId = "";        // 用户 openID
    private String school = "";        // 学校
    /**
     * Overwritten by addParam with the JSON of msgMap whenever that map is non-empty.
     */
    private String msg;                // 上报内容
    private Map<String, Object> msgMap;//上报内容,Map
    private String level = "info";     // 级别
    private String channel = "Official"; // 来源
    private String version = "";         // 版本名称
    private String deviceId = "";        // 设备 ID
    private String deviceType = "";      // 设备类型
    private String osVersion = "";       // 系统版本
    /**
     * Has no setter; only judgeEmpty sets it, to the current time in milliseconds.
     */
    private long timestamp;            // 时间戳

    public static XLogParam getDefaultParam() {
        XLogParam xLogParam = new XLogParam();
        xLogParam.judgeEmpty();
        return xLogParam;
    }

    /**
     * Private, so getDefaultParam is the only way to create a record.
     */
    private XLogParam() {
    }

    public String getAppKey() {
        return appKey;
    }

    public XLogParam setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getEnv() {
        return env;
    }

    public XLogParam setEnv(String env) {
        this.env = env;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public XLogParam setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getAction() {
        return action;
    }

    public XLogParam setAction(String action) {
        this.action = action;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public XLogParam setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getOpenId() {
        return openId;
    }

    public XLogParam setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public String getSchool() {
        return school;
    }

    public XLogParam setSchool(String school) {
        this.school = school;
        return this;
    }

    public String getLevel() {
        return level;
    }

    public XLogParam setLevel(String level) {
        this.level = level;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public XLogParam setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public XLogParam setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public XLogParam setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public XLogParam setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public XLogParam setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, Object> getMsgMap() {
        return msgMap;
    }

    public void setMsgMap(Map<String, Object> msgMap) {
        this.msgMap = msgMap;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Refills only fields that are empty, so values set earlier survive. An empty deviceId gets a
     * new random UUID on each call rather than a stable id, and timestamp is reset on every call,
     * so calling this again moves the record's time forward.
     */
    public XLogParam judgeEmpty() {
        if (Judge.isEmpty(env)) env = XEnv.prod.name();
        if (Judge.isEmpty(level)) setLevel("info");
        if (Judge.isEmpty(action)) action = "Common";
        if (Judge.isEmpty(channel)) setChannel("Official");
        if (Judge.isEmpty(deviceId)) setDeviceId(UUID.randomUUID().toString());
        if (Judge.isEmpty(deviceType)) setDeviceType(XLogUtils.getDeviceCompleteInfo());
        if (Judge.isEmpty(osVersion)) setOsVersion(XLogUtils.getSystemVersion());
        timestamp = System.currentTimeMillis();
        return this;
    }

    /**
     * 该方法需在addparam之前调用
     */
    public XLogParam addMsgValue(String key, String value) {
        // The map is created on first use; putting an existing key replaces its value.
        if (Judge.isEmpty(msgMap))
            msgMap = new HashMap<>();
        msgMap.put(key, value);
        return this;
    }

    /**
     * Merges the given map into msgMap, then sets category, action and level even when they are
     * null. The shorter overloads pass null, so addData(map) clears all three; addParam afterwards
     * restores only category, from the debug flag, while action and level stay null unless
     * judgeEmpty runs again.
     */
    public XLogParam addData(Map<String, Object> msgMap, String category, String action, String level) {
        // A null or empty map leaves msgMap as it was, including unset.
        if (Judge.isNotEmpty(msgMap)) {
            if (Judge.isEmpty(this.msgMap))
                this.msgMap = new HashMap<>();
            this.msgMap.putAll(msgMap);
        }
        setCategory(category);
        setAction(action);
        setLevel(level);
        return this;
    }

    public XLogParam addData(Map<String, Object> msgMap, String action) {
        addData(msgMap, null, action, null);
        return this;
    }

    public XLogParam addData(Map<String, Object> msgMap) {
        addData(msgMap, null);
        return this;
    }


}
