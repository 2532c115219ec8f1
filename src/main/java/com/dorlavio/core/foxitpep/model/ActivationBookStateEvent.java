/*
 * Carries the outcome as a flag plus a message. Both are set by the constructor and remain public
 * and mutable.
 */
package com.dorlavio.core.foxitpep.model;

/** EventBus: how an activation started by an ActivationBookEvent ended. */
public class ActivationBookStateEvent {
    public boolean success;
    public String msg;

    public ActivationBookStateEvent(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }
}
