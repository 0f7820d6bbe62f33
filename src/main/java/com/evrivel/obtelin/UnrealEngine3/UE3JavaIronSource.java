/*
 * Connects the IronSource rewarded-video SDK to the native game layer through UE3JavaApp
 * callbacks. init must run first with an Activity, because it stores the context that onResume and
 * onPause also cast and use. Each Start*Video method records the reward kind in videoType before
 * showing an ad, and the listener's reward callback reads that shared field to choose between a
 * stamina award and a power-credit award. Availability changes send 1 or 0 button flags to native
 * code, and SetShareDataConsent forwards the consent choice to both IronSource and the Facebook
 * AdSettings.
 */
package com.evrivel.obtelin.UnrealEngine3;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class UE3JavaIronSource {

    /**
     * Tells the reward callback which award a finished video should grant.
     */
    private enum VideoType {
        NONE,
        STAMINA,
        POWER_CREDITS,
    }

    /**
     * Written by StartDirectVideo or StartStaminaVideo just before a video is shown, and read in
     * onRewardedVideoAdRewarded.
     */
    private VideoType videoType;
    /**
     * Placement names are passed to showRewardedVideo and to the capping checks that decide
     * whether each button is enabled.
     */
    private final String DIRECT_PLAY_VIDEO = "DefaultRewardedVideo";
    private final String STAMINA_PLAY_VIDEO = "StaminaRewardedVideo";
    /**
     * Cast to Activity in init, onResume and onPause, so the caller must pass an Activity rather
     * than an application context.
     */
    private Context ApplicationContext;

    void init(Context context, String AppKey, String UserId){
        Logger.LogOut("IronSource - init");
        ApplicationContext = context;
        // The listener is registered before IronSource.init so that callbacks the SDK fires once
        // it starts reach rewardedVideoListener.
        IronSource.setRewardedVideoListener(rewardedVideoListener);

        IronSource.setUserId(UserId);
        IronSource.init((Activity) ApplicationContext, AppKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.OFFERWALL);
        IronSource.shouldTrackNetworkState((Activity)ApplicationContext, true);
    }

    /**
     * Levels 0 and 1 log as DEBUG and 2 as WARN; any other value, such as 3 or -1, falls to ERROR.
     */
    private static void logIronSourceMessage(IronSourceLogger.IronSourceTag tag, String message, int logLevel) {
        String finalString = String.format("IronSource SDK log, tag %s: %s", tag.name(), message);
        switch (logLevel) {
            case 0:
                // falls through
            case 1:
                Logger.LogOut("DEBUG " + finalString);
                break;
            case 2:
                Logger.LogOut("WARN " + finalString);
                break;
            default:
                Logger.LogOut("ERROR " + finalString);
                break;
        }
    }
    public void onResume(){
        IronSource.onResume((Activity)ApplicationContext);
    }
    public void onPause(){
        IronSource.onPause((Activity)ApplicationContext);
    }

    public void StartOfferWall(){
        Logger.LogOut("IronSource::StartOfferWall NOT IMPLEMENTED");
    }
    /**
     * When no video is available, this only logs and leaves videoType as it was.
     */
    public void StartDirectVideo(){
        if(IronSource.isRewardedVideoAvailable())
        {
            videoType = VideoType.POWER_CREDITS;
            IronSource.showRewardedVideo(DIRECT_PLAY_VIDEO);
        }
        else
        {
            Logger.LogOut("IronSource::StartDirectVideo Direct play video not ready to show");
        }
    }

    public void StartStaminaVideo(){
        if(IronSource.isRewardedVideoAvailable())
        {
            videoType = VideoType.STAMINA;
            IronSource.showRewardedVideo(STAMINA_PLAY_VIDEO);
        }
        else
        {
            Logger.LogOut("IronSource::StartStaminaVideo Direct play video not ready to show");
        }
    }

    public void CheckStaminaVideo(){
        Logger.LogOut("IronSource::CheckStaminaVideo");

        // The posted runnable sends 1 only when a video is available and the stamina placement is
        // not capped, and 0 otherwise.
        UE3JavaApp.GetHandler().post(new Runnable() {
            @Override
            public void run() {
                UE3JavaApp.NativeCallback_UpdateStaminaButton(IronSource.isRewardedVideoAvailable() && !IronSource.isRewardedVideoPlacementCapped(STAMINA_PLAY_VIDEO)? 1 : 0);

            }
        });
    }

    public void SetShareDataConsent(boolean bShareDataConsent)
    {
        Logger.LogOut("IronSource::SetShareDataConsent bShareDataConsent=" + bShareDataConsent);
        IronSource.setConsent(bShareDataConsent);

        // True clears the data processing options with an empty array, while false sets the single
        // option "LDU" with two zero arguments.
        if(bShareDataConsent)
        {
            /*
             * Facebook
             */
            AdSettings.setDataProcessingOptions(new String[] {});
        }
        else
        {
            /*
             * Facebook
             */
            // Ask Facebook to limit the sharing of this data for limited data use purposes.
            AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
        }
    }

    RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            Logger.LogOut("IronSource::onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Logger.LogOut("IronSource::onRewardedVideoAdClosed");
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
            Logger.LogOut("IronSource::onRewardedVideoAvailabilityChanged - isAvailable=" + String.valueOf(isAvailable));
            // Each button gets its own capping check. For example, if isAvailable is true and only
            // the stamina placement is capped, stamina gets 0 and direct play gets 1.
            UE3JavaApp.NativeCallback_UpdateStaminaButton(isAvailable && !IronSource.isRewardedVideoPlacementCapped(STAMINA_PLAY_VIDEO)? 1 : 0);

            UE3JavaApp.NativeCallback_UpdateDirectPlayButton(isAvailable && !IronSource.isRewardedVideoPlacementCapped(DIRECT_PLAY_VIDEO)? 1 : 0);
        }

        @Override
        public void onRewardedVideoAdStarted() {
            Logger.LogOut("IronSource::onRewardedVideoAdStarted");
        }
        @Override
        public void onRewardedVideoAdEnded() {
            Logger.LogOut("IronSource::onRewardedVideoAdEnded");
        }
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            Logger.LogOut("IronSource::onRewardedVideoAdRewarded placement="+placement.getPlacementName());
            // The branch follows the videoType of the last video that was started, not the
            // placement that was passed in.
            switch(videoType)
            {
                case NONE:
                    Logger.LogOut("IronSource::onRewardedVideoAdRewarded unexpected NONE videoType");
                    break;

                case STAMINA:
                    Logger.LogOut("IronSource::onRewardedVideoAdRewarded AwardTapjoyStamina native call");
                    // The stamina award is posted to the UE3JavaApp handler, while the
                    // power-credit award below is called directly on the listener's thread.
                    UE3JavaApp.GetHandler().post(new Runnable() {
                        public void run()
                        {
                            UE3JavaApp.NativeCallback_AwardTapjoyStamina();
                        }
                    });
                    break;

                case POWER_CREDITS:
                    // The amount comes from the rewarding placement, so the credits granted depend
                    // on that placement's reward setting.
                    int rewardAmount = placement.getRewardAmount();
                    Logger.LogOut("IronSource::onRewardedVideoAdRewarded AwardTapjoyPowerCredits="+rewardAmount+" native call");
                    UE3JavaApp.NativeCallback_AwardTapjoyPowerCredits(rewardAmount);

                    break;

                default:
                    Logger.LogOut("IronSource::onRewardedVideoAdRewarded unexpected videoType");
                    break;
            }
        }
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            Logger.LogOut("IronSource::onRewardedVideoAdShowFailed - error="+error.toString());
        }
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            Logger.LogOut("IronSource::onRewardedVideoAdClicked");
        }
    };
}
