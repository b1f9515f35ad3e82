/*
 * Handles an alarm broadcast by asking the expansion downloader library to start
 * SonicDownloadService if a download is required; a missing package is only logged.
 */
package com.calvotor.ssasr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class SonicAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        System.out.println("Package alarm");
        try
        {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SonicDownloadService.class);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

    }
}
