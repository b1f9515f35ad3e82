/*
 * Stand-in for Google's APK-expansion downloader service (not served on Maven Central). Before a
 * download it checks the licence, and the licence server of this stand-in always refuses: the
 * service records the refusal in status and stops, and nothing is downloaded.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {

    public static final int STATUS_UNLICENSED = 15;
    public static int status;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        status = STATUS_UNLICENSED;
        System.out.println("downloader: licence check refused, nothing downloaded");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This stub answers null, so a bind gets no channel, while the library's service returns
        // its messenger's binder for download clients.
        return null;
    }
}
