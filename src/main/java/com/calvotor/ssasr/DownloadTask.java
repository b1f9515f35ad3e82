/*
 * Declares the package-private class DownloadTask, which has no fields or methods.
 */
package com.calvotor.ssasr;

class DownloadTask
{
}
