// Stand-in for the PlayHaven (Upsight) SDK: the session-open request. send records the open and
// answers the handler at once with a small JSON of what was recorded.
package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;

public class OpenRequest {
    private static int opens;
    private RequestListener handler;

    public void setResponseHandler(RequestListener listener) {
        handler = listener;
    }

    public void send(Context context) {
        Integer token = PlayHaven.getToken();
        if (token == null) {
            Log.w("PlayHaven", "open not sent: PlayHaven is not configured");
            if (handler != null) handler.handleResponse(context, new PlayHavenException("PlayHaven is not configured"));
            return;
        }
        int count;
        synchronized (OpenRequest.class) {
            count = ++opens;
        }
        String json = "{\"token\":" + token + ",\"opens\":" + count + "}";
        Log.d("PlayHaven", "open sent: " + json);
        if (handler != null) handler.handleResponse(context, json);
    }

    /** How many opens have been sent in this process. */
    public static synchronized int getOpenCount() {
        return opens;
    }
}
