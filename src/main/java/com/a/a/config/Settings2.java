/*
 * Process-wide SDK settings held in mutable static fields: the token starts empty, baseUrl starts
 * at the default endpoint, and the SDK starts enabled.
 */
package com.a.a.config;

import com.mobile.sdk.server.Endpoints;

/**
 * SDK settings
 */
public final class Settings2 {

  public static String appKey;

  public static String gameId;

  public static String token = "";

  public static String baseUrl = Endpoints.DEFAULT_URL;

  public static boolean isEnabled = true;

}
