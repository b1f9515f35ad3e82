/*
 * Static translators from this SDK's enums to the publisher SDK's enums, one for content dismiss
 * events and one for purchase resolutions. Each returns null for null input and for any value
 * without a case.
 */
package com.a.a.mapping;

import v2.com.playhaven.model.PHPurchase;

import com.mobile.sdk.action.Action.Event;

/**
 * Map content callback actions from our to publisher sdk
 */
public final class ActionMapper {

    /**
     * Maps the content specific actions
     *
     * @return the content action
     */
    public static com.playhaven.src.publishersdk.content.PHPublisherContentRequest.PHDismissType toContentAction
    (Event evt) {

        com.playhaven.src.publishersdk.content.PHPublisherContentRequest.PHDismissType here = null;

        if (null != evt) {
            // Three events map to dismiss types: a backgrounded app to ApplicationTriggered, the
            // close button to CloseButtonTriggered, and an ad dismissing itself to
            // ContentUnitTriggered.
            switch (evt) {
                case ApplicationBackgrounded:
                    here = com.playhaven.src.publishersdk.content.PHPublisherContentRequest.PHDismissType.ApplicationTriggered;
                    break;
                case CloseButton:
                    here = com.playhaven.src.publishersdk.content.PHPublisherContentRequest.PHDismissType.CloseButtonTriggered;
                    break;
                case AdSelfDismiss:
                    here = com.playhaven.src.publishersdk.content.PHPublisherContentRequest.PHDismissType.ContentUnitTriggered;
                    break;
                // Other events leave the result null, which ContentDelegate passes straight on to
                // didDismissContent.
                default:
                    break;
            }
        }

        return here;
    }

    /**
     * Maps the purchase result
     */
    public static PHPurchase.AndroidBillingResult toPurchaseResult(
            com.playhaven.src.publishersdk.content.PHPurchase.Resolution act) {

        PHPurchase.AndroidBillingResult here = null;

        if (null != act) {
            // Buy becomes Bought, Cancel becomes Cancelled and Error becomes Failed. Any other
            // resolution yields null.
            switch (act) {
                case Buy:
                    here = PHPurchase.AndroidBillingResult.Bought;
                    break;
                case Cancel:
                    here = PHPurchase.AndroidBillingResult.Cancelled;
                    break;
                case Error:
                    here = PHPurchase.AndroidBillingResult.Failed;
                    break;
                default:
                    break;
            }
        }

        return here;
    }
}
