/*
 * Base type for content actions, plus the events that can dismiss content.
 */
package com.mobile.sdk.action;

/**
 * A content action; one that implements com.a.a.config.Listener is handed on to the game.
 */
public class Action {

    public enum Event {
        ApplicationBackgrounded, CloseButton, AdSelfDismiss
    }
}
