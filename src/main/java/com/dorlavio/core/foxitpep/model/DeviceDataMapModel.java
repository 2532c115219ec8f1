/*
 * Wraps a single DeviceBeanBean. The other models refer to the nested type directly rather than to
 * this wrapper.
 */
package com.dorlavio.core.foxitpep.model;

/** The storage device that holds a user's uploads. */
public class DeviceDataMapModel {
    public DeviceBeanBean deviceBean;

    public static class DeviceBeanBean {
        public String device_id;
        /** 2, 5 and 6 take a PUT to a signed URL; others a POST with the file headers. */
        public int service_type;
    }
}
