/*
 * On each timer tick, posts Agent.uploadTask to the worker handler, skipping the tick while it is
 * null.
 */
package app.device;

import java.util.TimerTask;

public class UploadTimerTask extends TimerTask {
    public UploadTimerTask() {
        super();
    }

    @Override
    public void run( ) {
        if (Agent.uploadTask != null) {
            Agent.workerHandler.post(Agent.uploadTask);
        }
    }

}
