/*
 * The time is in milliseconds, so serverTime can go straight to DateUtils.getYmdhms to be written
 * in the service's pattern.
 */
package com.dorlavio.core.foxitpep.model;

public class ServerTimeModel {
    public int _APP_RESULT_OPT_CODE;
    /** Milliseconds since the epoch on the server. */
    public long serverTime;
}
