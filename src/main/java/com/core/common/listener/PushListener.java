package com.core.common.listener;

/**
 * Listener for push registration and message events, held by SGPushService.
 */
public interface PushListener {
}
