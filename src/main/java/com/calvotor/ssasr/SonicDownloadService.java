/*
 * Declares the game's expansion-file downloader service by extending DownloaderService without
 * overriding anything.
 */
package com.calvotor.ssasr;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SonicDownloadService extends DownloaderService
{
}
