/*
 * Wraps the app's billing client so that most calls the app makes are logged, in order, to calls.
 * When not paid, each call is handed to an UnpaidBillingClient; when paid, each is answered with
 * an OK result posted to the main looper. install swaps the object into the billing manager's
 * private billingClient field, and the manager's purchase listener is wrapped so that purchase
 * updates are logged as well. Posted answers arrive only once the main looper runs, so a caller
 * has to idle it before checking results.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The billing client a test puts into the app's billing manager. It records every call the app
 * makes. Unpaid, the stand-in's store answers (it makes no purchase). Paid, which only a test sets,
 * the user completes the purchase flow and the store confirms what the app asks of it after.
 */
public final class TestStore extends BillingClient {

    /** The app's calls and the store's purchase updates, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * The wrapped listener: it logs each update, then passes it to the billing manager.
     */
    private final PurchasesUpdatedListener listener;
    private final BillingClient unpaid;
    private final boolean paid;
    /**
     * Runnables posted here run only when the main looper is run, not during the call that posts
     * them.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Written by a runnable posted on the main looper and read by isReady, which may be called
     * from any thread.
     */
    private volatile boolean ready;

    private TestStore(PurchasesUpdatedListener listener, boolean paid) {
        this.paid = paid;
        this.listener = (result, purchases) -> {
            calls.add("purchasesUpdated " + result.getResponseCode() + " " + purchases);
            listener.onPurchasesUpdated(result, purchases);
        };
        // Gets the wrapped listener, so updates from the unpaid path are logged as well.
        this.unpaid = new UnpaidBillingClient(this.listener);
    }

    /** Replaces the client of the app's billing manager, whose purchase updates it reports to. */
    public static TestStore install(PurchasesUpdatedListener billingManager, boolean paid) throws ReflectiveOperationException {
        TestStore store = new TestStore(billingManager, paid);
        // getDeclaredField searches only the manager's own class, not its superclasses, and throws
        // NoSuchFieldException if the field is not there.
        Field client = billingManager.getClass().getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(billingManager, store);
        return store;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        calls.add("startConnection");
        if (!paid) {
            unpaid.startConnection(stateListener);
            return;
        }
        // ready becomes true only when this runnable runs, so isReady reports false until the
        // looper is idled.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    @Override
    public void endConnection() {
        calls.add("endConnection");
        // Cleared in both modes, although an unpaid client answers isReady through unpaid.
        ready = false;
        unpaid.endConnection();
    }

    @Override
    public boolean isReady() {
        return paid ? ready : unpaid.isReady();
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        calls.add("queryPurchases " + skuType);
        if (!paid) return unpaid.queryPurchases(skuType);
        // When paid, the store reports that the user owns nothing.
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), Collections.emptyList());
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        calls.add("querySkuDetails " + params.getSkusList());
        if (!paid) {
            unpaid.querySkuDetailsAsync(params, detailsListener);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        // Builds one SkuDetails per requested SKU, in the same order, so the list ["a","b"] yields
        // two entries of the params' SKU type.
        for (String sku : params.getSkusList()) details.add(new SkuDetails(sku, params.getSkuType()));
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku;
        try {
            // Reads the private skuDetails field before the mode check, so both modes log the SKU;
            // the params must carry SkuDetails.
            Field details = BillingFlowParams.class.getDeclaredField("skuDetails");
            details.setAccessible(true);
            sku = ((SkuDetails) details.get(params)).getSku();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        calls.add("launchBillingFlow " + sku);
        if (!paid) return unpaid.launchBillingFlow(activity, params);
        Purchase purchase = new Purchase() {
            @Override
            public int getPurchaseState() {
                return PurchaseState.PURCHASED;
            }

            @Override
            public String getPurchaseToken() {
                // For SKU "premium" the token is "token-premium", and it comes back in calls as
                // "consume token-premium" or "acknowledge token-premium".
                return "token-" + sku;
            }

            @Override
            public String getSku() {
                return sku;
            }

            @Override
            public String toString() {
                return "Purchase{" + sku + "}";
            }
        };
        // Sent through the wrapped listener, so it is logged as "purchasesUpdated", the code, and
        // "[Purchase{premium}]"; the OK return value reaches the app before this update does.
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        calls.add("consume " + params.getPurchaseToken());
        if (!paid) {
            unpaid.consumeAsync(params, consumeListener);
            return;
        }
        // Echoes back the token that was asked for, as if the consume succeeded.
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
        calls.add("acknowledge " + params.getPurchaseToken());
        if (!paid) {
            unpaid.acknowledgePurchase(params, acknowledgeListener);
            return;
        }
        main.post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
