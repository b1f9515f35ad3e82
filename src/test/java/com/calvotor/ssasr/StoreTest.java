/*
 * Tests DDStore through the renderer against standin.BillingService, whose prices and purchases
 * each test sets around launch. launch builds a host and registers two products. buy starts a
 * purchase on the GL thread and answers the purchase screen with RESULT_OK, leaving the outcome to
 * what BillingService holds. Purchases are kept in DDStore.prefs as numbered
 * DDStore.Transaction.Id and DDStore.Transaction.ProductId pairs.
 */
package com.calvotor.ssasr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.BackendServer;
import standin.BillingService;

@RunWith(host.AppRunner.class)
public class StoreTest {
    private GameHost host;
    private DemoRenderer renderer;

    @Before
    public void start() throws Exception {
        // Billing state and the static success flag are reset, so purchases and prices from
        // earlier tests do not carry over.
        BackendServer.start();
        BillingService.reset();
        DDStore.iapSucceeded = false;
        // Each test gets a new ANDROID_ID, built from nanoTime.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
    }

    private void launch() throws Exception {
        host = new GameHost(false);
        renderer = host.renderer;
        String[] ids = {"com.calvotor.ssasr.ssasr500000miles", "ssasr1500000miles"};
        // setupProducts rewrites the id array in place and removes the package prefix from the
        // first id, as the assertion shows.
        DDStore.instance.setupProducts(7, ids, "www.store-tracker.example/purchasetrack/purchase.php",
                "www.store-tracker.example/purchasetrack/restore.php");
        assertEquals("ssasr500000miles", ids[0]);
    }

    private void buy(int index) throws Exception {
        host.onGlThread(() -> renderer.javaMakeIAPPurchase(index));
        // The purchase counts as in progress until the screen's result comes back.
        assertTrue(renderer.javaIsIAPInProgress());
        ShadowActivity.IntentForResult screen = shadowOf(host.activity).getNextStartedActivityForResult();
        // The result carries no data, so success depends only on what BillingService holds.
        shadowOf(host.activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertFalse(renderer.javaIsIAPInProgress());
    }

    @Test
    public void setupReportsBillingAndPricesComeFromProductDetails() throws Exception {
        // A price is set for the first product only.
        BillingService.setPrice("ssasr500000miles", "\u00a5120");
        launch();
        // Supported billing is reported to the engine as status 0, and the unsupported case below
        // as -3.
        assertTrue(GameHost.printed().contains("engine: nativeStatusUpdate(0)"));
        assertTrue(DDStore.instance.initIAPDetails());
        assertEquals("\u00a5120", renderer.javaGetIAPPriceString(0));
        // A product with no price gives an empty string.
        assertEquals("", renderer.javaGetIAPPriceString(1));
        // The price starts with the yen sign, and javaIsIAPInYen is true.
        assertTrue(renderer.javaIsIAPInYen());
    }

    @Test
    public void unsupportedBillingIsReportedAndGivesNoDetails() throws Exception {
        BillingService.supported = false;
        launch();
        assertTrue(GameHost.printed().contains("engine: nativeStatusUpdate(-3)"));
        assertFalse(DDStore.instance.initIAPDetails());
        assertFalse(renderer.javaIsIAPInYen());
    }

    @Test
    public void unpaidBuyFails() throws Exception {
        launch();
        // With no purchase set, the buy fails and nothing is recorded.
        buy(0);
        assertFalse(renderer.javaDidIAPSucceed());
        assertEquals(0, DDStore.instance.productQuantity(0));
    }

    @Test
    public void paidBuyIsRecordedTrackedAndRestored() throws Exception {
        launch();
        BillingService.setPurchase("ssasr1500000miles", "order-1");
        buy(1);
        assertTrue(renderer.javaDidIAPSucceed());
        // The order id is stored in transaction slot 0.
        assertEquals("order-1", DDStore.prefs.getString("DDStore.Transaction.Id.0", null));
        assertEquals(1, DDStore.instance.productQuantity(1));
        DDStore.instance.restore();
        // Restoring a purchase that is already recorded does not count it twice.
        assertEquals(1, DDStore.instance.productQuantity(1));
        DDStore.prefs.edit().clear().commit();
        // With prefs cleared, restore rebuilds slot 0 from BillingService and tells the engine
        // with nativeRestored.
        DDStore.instance.restore();
        assertEquals("ssasr1500000miles", DDStore.prefs.getString("DDStore.Transaction.ProductId.0", null));
        assertEquals(1, DDStore.instance.productQuantity(1));
        assertTrue(GameHost.printed().contains("engine: nativeRestored()"));
    }

    @Test
    public void unconsumedPurchasesFillFreeSlotsOnce() throws Exception {
        launch();
        // Slots 0 to 30 already hold an older purchase, which productQuantity(2) counts.
        for (int i = 0; i < 31; ++i)
            DDStore.prefs.edit().putString("DDStore.Transaction.Id." + i, "old" + i)
                    .putString("DDStore.Transaction.ProductId." + i, "ssasr50000000miles").commit();
        BillingService.setPurchase("ssasr500000miles", "order-2");
        BillingService.setPurchase("ssasr1500000miles", "order-3");
        // Runs twice to prove that a second check adds nothing.
        host.onGlThread(() -> DDStore.instance.checkForUnConsumedItems());
        host.onGlThread(() -> DDStore.instance.checkForUnConsumedItems());
        // Only the first product's purchase is stored and the second one is not, while the old 31
        // stay counted.
        assertEquals(1, DDStore.instance.productQuantity(0));
        assertEquals(0, DDStore.instance.productQuantity(1));
        assertEquals(31, DDStore.instance.productQuantity(2));
    }
}
