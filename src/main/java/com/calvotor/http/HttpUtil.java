/*
 * Sends the SDK's HTTP requests through one static Apache HttpClient, built once with the system
 * proxy settings, no connection reuse, at most 8 connections per route and 15-second connect and
 * read timeouts. Each answer body is buffered into memory before the response is returned.
 */
package com.calvotor.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClients;

/**
 * Runs the SDK's requests on one shared client, a new connection each.
 */
public final class HttpUtil {

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Because reuse is disabled, every request opens a new connection. The timeout applies
     * separately to connecting and to each socket read.
     */
    private static final HttpClient client = HttpClients.custom().useSystemProperties()
            .setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE).setMaxConnPerRoute(8)
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
                    .setSocketTimeout(TIMEOUT_MILLIS).build())
            .build();

    /** Executes request; the answer's body is read in full, so its connection is free again. */
    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpResponse response = client.execute(request);
        // Some answers have no entity, and those are returned unchanged. Any other body is copied
        // into memory, so callers can read it more than once.
        if (response.getEntity() != null) {
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
        }
        return response;
    }
}
