// Stand-in for the PlayHaven (Upsight) SDK: receives a request's JSON answer or its failure.
package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.PlayHavenException;

public interface RequestListener {
    void handleResponse(Context context, String json);
    void handleResponse(Context context, PlayHavenException e);
}
