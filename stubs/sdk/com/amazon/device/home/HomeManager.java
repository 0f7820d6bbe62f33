// Stand-in for the Amazon home widget's HomeManager: one per process; it keeps the last widget it was
// given and counts the updates.
package com.amazon.device.home;

import android.content.Context;

public class HomeManager {
    private static HomeManager instance;

    private GroupedListHeroWidget widget;
    private int updateCount;

    private HomeManager() {
    }

    public static synchronized HomeManager getInstance(Context context) {
        if (instance == null) {
            instance = new HomeManager();
        }
        return instance;
    }

    /** Forgets the process's HomeManager (for tests). */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized void updateWidget(GroupedListHeroWidget widget) {
        this.widget = widget;
        updateCount++;
    }

    public synchronized GroupedListHeroWidget getWidget() {
        return widget;
    }

    public synchronized int getUpdateCount() {
        return updateCount;
    }
}
