/*
 * Reuses DeviceDataMapModel.DeviceBeanBean, the same device type that the sign-in reply's user
 * carries.
 */
package com.dorlavio.core.foxitpep.model;

/** auth/getDevice.json: the default storage device. */
public class DefDeviceModel {
    public int _APP_RESULT_OPT_CODE;
    public DeviceDataMapModel.DeviceBeanBean deviceBean;
}
