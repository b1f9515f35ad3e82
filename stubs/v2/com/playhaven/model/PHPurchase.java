/*
 * Stand-in for PlayHaven's purchase model (an ad service, not rebuilt here).
 */
package v2.com.playhaven.model;

public class PHPurchase {

    public enum AndroidBillingResult {
        Bought, Cancelled, Failed
    }
}
