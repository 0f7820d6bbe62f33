// Stand-in for the IronSource mediation SDK: records init, user id, consent and lifecycle calls in
// memory; a rewarded video is available after init, and showing one runs the listener's callbacks
// in order on the calling thread and rewards the placement.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger.IronSourceTag;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, OFFERWALL }

    /** Placement every app has; placements not configured reward like this one. */
    private static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";
    /** Shows allowed per placement per session (one init). */
    public static final int SHOWS_PER_SESSION = 5;

    private static final String TAG = "IronSource";

    private static RewardedVideoListener listener;
    private static String appKey;
    private static String userId;
    private static Boolean consent;
    private static boolean resumed;
    private static boolean videoAvailable;
    private static final String REWARD_NAME = "Virtual Item";
    /** Configured placements (name -> reward amount), set by init, standing in for the dashboard's set-up. */
    private static final Map<String, Integer> rewardAmounts = new HashMap<>();
    private static final Map<String, Integer> showsThisSession = new HashMap<>();

    private IronSource() {}

    private static void log(IronSourceTag tag, String message) {
        Log.d(TAG, tag.name() + ": " + message);
    }

    public static synchronized void setRewardedVideoListener(RewardedVideoListener l) {
        listener = l;
    }

    public static synchronized void setUserId(String id) {
        userId = id;
        log(IronSourceTag.API, "setUserId " + id);
    }

    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        RewardedVideoListener l;
        synchronized (IronSource.class) {
            appKey = key;
            rewardAmounts.clear();
            rewardAmounts.put(DEFAULT_PLACEMENT, 1);
            showsThisSession.clear();
            videoAvailable = Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO);
            log(IronSourceTag.API, "init appKey=" + key + " userId=" + userId + " adUnits=" + Arrays.toString(adUnits));
            l = listener;
        }
        if (videoAvailable && l != null) {
            l.onRewardedVideoAvailabilityChanged(true);
        }
    }

    /**
     * The flag is only logged; the SDK uses it to react to changes in the device's network state.
     */
    public static void shouldTrackNetworkState(Activity activity, boolean track) {
        log(IronSourceTag.API, "shouldTrackNetworkState " + track);
    }

    public static synchronized void setConsent(boolean given) {
        consent = given;
        log(IronSourceTag.API, "setConsent " + given);
    }

    /**
     * Only sets the flag read by isResumed; the SDK passes resume and pause on to its mediated ad
     * networks.
     */
    public static synchronized void onResume(Activity activity) {
        resumed = true;
    }

    public static synchronized void onPause(Activity activity) {
        resumed = false;
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    /**
     * The cap here is the fixed SHOWS_PER_SESSION for every placement, whereas the SDK applies the
     * capping set up for each placement on the ironSource dashboard.
     */
    public static synchronized boolean isRewardedVideoPlacementCapped(String placementName) {
        return showsThisSession.getOrDefault(placementName, 0) >= SHOWS_PER_SESSION;
    }

    public static void showRewardedVideo(String placementName) {
        RewardedVideoListener l;
        Placement placement = null;
        IronSourceError error = null;
        synchronized (IronSource.class) {
            l = listener;
            if (!videoAvailable) {
                error = new IronSourceError(509, "No rewarded video available");
            } else if (isRewardedVideoPlacementCapped(placementName)) {
                error = new IronSourceError(524, "Placement " + placementName + " is capped");
            } else {
                int amount = rewardAmounts.getOrDefault(placementName, rewardAmounts.get(DEFAULT_PLACEMENT));
                placement = new Placement(placementName, REWARD_NAME, amount);
                showsThisSession.merge(placementName, 1, Integer::sum);
            }
        }
        if (error != null) {
            log(IronSourceTag.CALLBACK, "show failed: " + error);
            if (l != null) l.onRewardedVideoAdShowFailed(error);
            return;
        }
        log(IronSourceTag.CALLBACK, "showing " + placement);
        if (l == null) return;
        l.onRewardedVideoAdOpened();
        l.onRewardedVideoAdStarted();
        l.onRewardedVideoAdEnded();
        l.onRewardedVideoAdRewarded(placement);
        l.onRewardedVideoAdClosed();
    }

    // What was recorded, for tests.
    public static synchronized String getAppKey() { return appKey; }
    public static synchronized String getUserId() { return userId; }
    /** null until setConsent is called. */
    public static synchronized Boolean getConsent() { return consent; }
    public static synchronized boolean isResumed() { return resumed; }
}
