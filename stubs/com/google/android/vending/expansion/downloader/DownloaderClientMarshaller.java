/*
 * Stand-in for Google's APK-expansion downloader client (not served on Maven Central): when the
 * main expansion file is missing it starts the downloader service and says a download is needed.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.vending.expansion.zipfile.APEZProvider;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // Only the main file's presence is checked here, while the library's check also compares
        // the file's size and the recorded app version.
        if (APEZProvider.mainFile(context).isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass).putExtra("client", notificationClient));
        return DOWNLOAD_REQUIRED;
    }
}
