// Stand-in for the Google Play expansion-file downloader service. Its licence check stands for Google
// Play's licensing server, which does not exist here, so the check always refuses: when started,
// the service records STATE_FAILED_UNLICENSED, logs it, starts no download and stops.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    public static final int STATE_IDLE = 0;
    public static final int STATE_FAILED_UNLICENSED = 1;

    private static final String TAG = "DownloaderService";

    private volatile int status = STATE_IDLE;

    /** The app's Base64 RSA public key from the Play console. */
    public abstract String getPublicKey();

    /** Salt for obfuscating the stored licence answer. */
    public abstract byte[] getSALT();

    /** Class name of the receiver that restarts the download when its alarm fires. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!checkLicence()) {
            status = STATE_FAILED_UNLICENSED;
            Log.w(TAG, "licence check refused for " + getPackageName() + "; no expansion files will be downloaded");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** No licensing server answers here, so the app is never licensed. */
    private boolean checkLicence() {
        getPublicKey();
        getSALT();
        return false;
    }

    /** STATE_IDLE until started, then STATE_FAILED_UNLICENSED. */
    public int getStatus() {
        return status;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
