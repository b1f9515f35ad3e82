/*
 * Serves expansion zip file contents through APEZProvider's inherited behaviour, unchanged.
 */
package com.calvotor.ssasr;

import com.android.vending.expansion.zipfile.APEZProvider;

public class ZipFileContentProvider extends APEZProvider
{
}
