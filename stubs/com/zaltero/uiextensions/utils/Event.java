/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. An event with its type, and the callback told how it ended.
 */
package com.zaltero.uiextensions.utils;

public class Event {
    public int mType;

    public interface Callback {
        void result(Event event, boolean success);
    }
}
