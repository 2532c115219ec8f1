/*
 * Captures one event's values on the calling thread. When run on Agent's worker thread, it builds
 * a DeviceInfo record, overwrites the event fields with its own values, and saves the record to
 * LogStore if a context exists.
 */
package app.report;

import pep.bigdata.db.LogStore;
import app.device.Agent;
import app.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述:用于埋点上传数据封装
 */
public class ReportTask implements Runnable {

    public String eventName;
    public String eventValue;
    public String sessionId;
    public String pageName;
    public String channel;
    public String extraData;
    public String label;

    /**
     * activityLabel becomes the record's activityName. Agent passes "" for it and for the other
     * trailing arguments.
     */
    public ReportTask(String eventName, String eventValue, String sessionId, String pageName, String channel, String extraData, String activityLabel) {
        this.eventName = eventName;
        this.eventValue =eventValue;
        this.sessionId =sessionId;
        this.pageName =pageName;
        this.channel =channel;
        this.extraData =extraData;
        this.label =activityLabel;
    };

    @Override
    public void run() {
        DeviceInfo deviceInfo = null;
        try {
            // These fields are assigned after construction because init() fills in defaults such
            // as activityName, which the assignments below overwrite. systemId keeps "sys_000000".
            deviceInfo = new DeviceInfo(Agent.getContext());
            deviceInfo.eventName = eventName;
            deviceInfo.eventValue = eventValue;
            deviceInfo.sessionToken = sessionId;
            deviceInfo.pageName = pageName;
            deviceInfo.channel = channel;
            deviceInfo.extraField5 = extraData;
            deviceInfo.activityName = label;

            Map<String,String> map =new HashMap<String,String>();
            map.put("message",deviceInfo.toString());
            if(Agent.getContext()!=null){
                LogStore logStore =LogStore.getInstance(Agent.getContext());
                logStore.save(deviceInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    };
}
