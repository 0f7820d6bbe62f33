// Stand-in for Amazon GameCircle's AmazonGamesClient: one in-process client whose initialization
// posts onServiceReady to the main looper; it hands out the in-memory achievements and Whispersync clients.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

public class AmazonGamesClient {
    private static AmazonGamesClient instance;
    private static boolean initialized;
    private static WhispersyncClient whispersync;

    private final AchievementsClient achievements = new AchievementsClient();

    static {
        reset();
    }

    private AmazonGamesClient() {
    }

    /** Forgets the client, its achievements and its Whispersync data (for tests). */
    public static synchronized void reset() {
        instance = new AmazonGamesClient();
        whispersync = new WhispersyncClient();
        initialized = false;
    }

    public static void initialize(Activity activity, final AmazonGamesCallback callback,
                                  EnumSet<AmazonGamesFeature> features) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AmazonGamesClient client;
                synchronized (AmazonGamesClient.class) {
                    initialized = true;
                    client = instance;
                }
                callback.onServiceReady(client);
            }
        });
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void shutdown() {
        initialized = false;
    }

    public static synchronized WhispersyncClient getWhispersyncClient() {
        return whispersync;
    }

    public AchievementsClient getAchievementsClient() {
        return achievements;
    }
}
