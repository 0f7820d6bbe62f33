// Stand-in for the PlayHaven (Upsight) SDK: the activity that shows a placement full-screen.
// Only the intent that starts it is built here; it shows no content.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FullScreen extends Activity {
    /** Intent extra holding the placement name. */
    public static final String EXTRA_PLACEMENT = "placement";

    public static Intent createIntent(Context context, String placement) {
        return new Intent(context, FullScreen.class).putExtra(EXTRA_PLACEMENT, placement);
    }
}
