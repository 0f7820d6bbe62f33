// Stand-in for Amazon GameCircle's WhispersyncClient: one in-memory game data map; there is no cloud
// here, so newCloudData stands for data arriving from it.
package com.amazon.ags.api.whispersync;

import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

public class WhispersyncClient {
    private final GameDataMap gameData = new GameDataMap();
    private WhispersyncEventListener listener;

    public GameDataMap getGameData() {
        return gameData;
    }

    /** There is no cloud here to send the data to. */
    public void synchronize() {
    }

    public synchronized void setWhispersyncEventListener(WhispersyncEventListener listener) {
        this.listener = listener;
    }

    /**
     * Cloud data for the key arrives: it becomes the string's cloud value, the string is in conflict
     * when its local value differs, and the listener's onNewCloudData is posted to the main looper.
     */
    public void newCloudData(String key, String cloudValue) {
        gameData.getDeveloperString(key).receiveCloudValue(cloudValue);
        final WhispersyncEventListener l;
        synchronized (this) {
            l = listener;
        }
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onNewCloudData();
                }
            });
        }
    }
}
