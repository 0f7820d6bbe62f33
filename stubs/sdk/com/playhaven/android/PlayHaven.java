// Stand-in for the PlayHaven (Upsight) SDK: configure records the app's token; requests are answered
// locally, since no PlayHaven server exists here.
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

public final class PlayHaven {
    private static Integer token;

    private PlayHaven() {}

    public static synchronized void configure(Context context, int appToken, int appSecret) throws PlayHavenException {
        if (context == null) {
            throw new PlayHavenException("configure needs a context");
        }
        token = appToken;
        Log.d("PlayHaven", "configured with token " + appToken);
    }

    /** The token given to configure, or null if configure has not succeeded. */
    public static synchronized Integer getToken() {
        return token;
    }
}
