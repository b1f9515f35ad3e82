/*
 * Declares the callbacks for a download identified by requestId: completion with a status code,
 * data and length, an error with its code, or cancellation with a code.
 */
package com.calvotor.ssasr;

interface DownloadListener
{
    void didComplete(int requestId, int statusCode, byte[] data, int length);

    void didError(int requestId, int errorCode);

    void didCancel(int requestId, int code);
}
