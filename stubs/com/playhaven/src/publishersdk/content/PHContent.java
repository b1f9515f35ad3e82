/*
 * Stand-in for PlayHaven's publisher content (an ad service, not rebuilt here).
 */
package com.playhaven.src.publishersdk.content;

public class PHContent {

    public final v2.com.playhaven.model.PHContent content;

    public PHContent(v2.com.playhaven.model.PHContent content) {
        this.content = content;
    }
}
