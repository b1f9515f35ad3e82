/*
 * Connects the game's store object, DDStore, to BillingService. The constructor posts a support
 * check whose result goes to DDStore. queryInventory caches prices by product id, and getProduct
 * reads them by position in productIds. buyProduct remembers the pending sku and starts the
 * purchase screen. handleActivityResult then consumes the purchase and reports success or failure
 * to DDStore.
 */
package com.calvotor.ssasr;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import standin.BillingService;

/** The game's side of the billing service: product prices, the buy flow and owned purchases. */
public class BillingManager {
    /**
     * The activity must pass this request code back through handleActivityResult. Any other code
     * is ignored there.
     */
    static final int REQUEST_BUY = 10001;

    /**
     * Stays false until the posted support check runs on the handler.
     */
    public boolean setupFinished = false;
    private final Activity activity;
    private final Handler handler;
    private final String[] productIds;
    private final Map<String, String> prices = new HashMap<String, String>();
    private String pendingSku;

    public BillingManager(Activity activity, Handler handler, String[] productIds) {
        this.activity = activity;
        this.handler = handler;
        this.productIds = productIds;
        handler.post(new Runnable() {
            public void run() {
                setupFinished = BillingService.isBillingSupported();
                DDStore.instance.onBillingSupported(setupFinished);
            }
        });
    }

    /**
     * Stops at whichever comes first, count or the array length. A product with no price is left
     * out of the map, so getProduct returns "" for it.
     */
    public void queryInventory(String[] skus, int count) {
        for (int i = 0; i < count && i < skus.length; ++i) {
            String price = BillingService.getPrice(skus[i]);
            if (price != null)
                prices.put(skus[i], price);
        }
    }

    public String getProduct(int index) {
        // An index past the end gives "", while a negative index throws
        // ArrayIndexOutOfBoundsException.
        String price = index < productIds.length ? prices.get(productIds[index]) : null;
        return price == null ? "" : price;
    }

    public void buyProduct(final String sku) {
        // Only one purchase is tracked at a time. A second buy before the result arrives replaces
        // the sku that gets consumed.
        pendingSku = sku;
        handler.post(new Runnable() {
            public void run() {
                activity.startActivityForResult(BillingService.getBuyIntent(sku), REQUEST_BUY);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_BUY)
            return false;
        String sku = pendingSku;
        // Cleared at once, so a repeated result cannot consume the same sku twice.
        pendingSku = null;
        // The purchase is consumed only on RESULT_OK. A cancelled flow, or a consume that returns
        // null, counts as a failure.
        String orderId = resultCode == Activity.RESULT_OK ? BillingService.consume(sku) : null;
        if (orderId == null)
            DDStore.instance.purchaseFailed();
        else
            DDStore.instance.purchaseOK(sku, orderId);
        return true;
    }

    public void checkUnconsumedItems() {
        // Each purchase still owned is consumed and reported as bought, with whatever order id
        // consume returns.
        for (String sku : BillingService.getPurchases())
            DDStore.instance.purchaseOK(sku, BillingService.consume(sku));
    }
}
