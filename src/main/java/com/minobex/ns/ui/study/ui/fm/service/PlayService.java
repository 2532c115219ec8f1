/*
 * A bound service whose binder hands the service itself back to clients in the same process.
 * Destroying the service stops AudioPlayer.
 */
package com.minobex.ns.ui.study.ui.fm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** The FM screen's bound service: it keeps the player's process alive while the screen is bound. */
public class PlayService extends Service {
    private final PlayBinder binder = new PlayBinder();

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops rather than pauses, so the player is reset and idle once the service is gone.
        AudioPlayer.get().stopPlayer();
        super.onDestroy();
    }
}
