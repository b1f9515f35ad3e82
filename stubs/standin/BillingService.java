/*
 * Stand-in for the app store's billing service (not rebuilt here). It holds product details and
 * the purchases that are paid for. It answers unpaid: nothing is ever paid unless a test's own
 * call to setPurchase pays for it. The purchase screen's intent leads nowhere; its result is
 * delivered by whoever drives the activity (a test).
 */
package standin;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingService {

    public static boolean supported = true;
    private static final Map<String, String> prices = new LinkedHashMap<String, String>();
    private static final Map<String, String> purchases = new LinkedHashMap<String, String>();

    public static boolean isBillingSupported() {
        return supported;
    }

    /** Product details: the price text of a product, or null for an unknown product. */
    public static synchronized String getPrice(String sku) {
        return prices.get(sku);
    }

    public static synchronized void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /** The purchase screen for a product. */
    public static Intent getBuyIntent(String sku) {
        return new Intent("standin.billing.BUY").putExtra("sku", sku);
    }

    /** Pays for a product (a test's own call only): an owned, unconsumed purchase. */
    public static synchronized void setPurchase(String sku, String orderId) {
        purchases.put(sku, orderId);
    }

    /** Products owned and not yet consumed. */
    public static synchronized List<String> getPurchases() {
        return new ArrayList<String>(purchases.keySet());
    }

    /** Consumes the purchase of a product: its order id, or null when it is not paid for. */
    public static synchronized String consume(String sku) {
        return purchases.remove(sku);
    }

    public static synchronized void reset() {
        supported = true;
        prices.clear();
        purchases.clear();
    }
}
