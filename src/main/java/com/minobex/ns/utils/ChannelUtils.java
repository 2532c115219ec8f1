/*
 * Holds the log channel string; getChanel turns a null value into an empty string.
 */
package com.minobex.ns.utils;

/**
 * The channel the SDK reports in its logs: init sets it to the host's app id.
 */
public class ChannelUtils {
    public static String current_channel = "";

    public static String getChanel() {
        return current_channel == null ? "" : current_channel;
    }
}
