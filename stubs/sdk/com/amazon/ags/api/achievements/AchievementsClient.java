// Stand-in for Amazon GameCircle's AchievementsClient: keeps each achievement's progress in memory
// and counts how often the achievements overlay was shown.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    private final Map<String, Float> progress = new HashMap<String, Float>();
    private int overlayShown;

    /** An update without an achievement id, or with a progress outside 0..100, is answered as an error. */
    public synchronized AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
        boolean error = achievementId == null || achievementId.isEmpty()
                || !(percentComplete >= 0f && percentComplete <= 100f);
        if (!error) {
            progress.put(achievementId, percentComplete);
        }
        return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(error));
    }

    public synchronized void showAchievementsOverlay() {
        overlayShown++;
    }

    /** The last progress recorded for the achievement, or null if none was. */
    public synchronized Float getProgress(String achievementId) {
        return progress.get(achievementId);
    }

    public synchronized int getOverlayShownCount() {
        return overlayShown;
    }
}
