/*
 * The single method has an empty default body, so an implementation that does not override it
 * ignores every result.
 */
package com.rjsz.frame.hook.interfaces;

import com.rjsz.frame.hook.handler.HandleResult;

/**
 * Receives each interaction the hook is notified of.
 */
public interface IHandleListener {

    default void onHandle(HandleResult result) {
    }
}
