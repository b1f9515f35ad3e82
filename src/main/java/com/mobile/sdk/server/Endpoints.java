/*
 * Holds the server's default base URL, which ends with a slash.
 */
package com.mobile.sdk.server;

/**
 * Server addresses of the sdk
 */
public final class Endpoints {

    public static final String DEFAULT_URL = "https://im.arcadia.example/";
}
