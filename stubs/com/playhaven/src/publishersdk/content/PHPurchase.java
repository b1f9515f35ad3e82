/*
 * Stand-in for PlayHaven's publisher purchase (an ad service, not rebuilt here).
 */
package com.playhaven.src.publishersdk.content;

public class PHPurchase {

    public enum Resolution {
        Buy, Cancel, Error
    }
}
