/*
 * Stand-in for the closed PDF SDK's UI extensions (not to be had here): only the members this
 * project calls. Runs an annotation edit on the view's task queue, then tells the callback whether it succeeded.
 */
package com.zaltero.uiextensions.annots.common;

import com.zaltero.sdk.Task;
import com.zaltero.uiextensions.utils.Event;

public class EditAnnotTask extends Task {
    private final EditAnnotEvent event;
    private final Event.Callback callback;
    private boolean success;

    public EditAnnotTask(EditAnnotEvent event, Event.Callback callback) {
        this.event = event;
        this.callback = callback;
    }

    @Override
    protected void execute() {
        switch (event.mType) {
            case EditAnnotEvent.EVENTTYPE_ADD:
                success = event.add();
                break;
            case EditAnnotEvent.EVENTTYPE_MODIFY:
                success = event.modify();
                break;
            case EditAnnotEvent.EVENTTYPE_DELETE:
                success = event.delete();
                break;
            default:
                success = false;
        }
    }

    @Override
    protected void finish() {
        if (callback != null) callback.result(event, success);
    }
}
