/*
 * Drives the Play Billing library to restore and acknowledge existing subscription purchases, list
 * the three subscription SKUs and launch their purchase flow. connect waits for the first emission
 * of the app's network-enabled observable, then starts the billing connection on the main thread.
 * accessBillingClient runs work at once when the client is ready, or connects first and runs it
 * after a successful setup. New purchases arrive through onPurchasesUpdated and pass through
 * handlePurchase, which consumes the purchase and then acknowledges it. A purchase that is already
 * acknowledged, or whose acknowledgement returns OK, is passed to onAccessGranted.
 */
package com.pelralia.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pelralia.android.application.Playd;
import com.pelralia.android.repositories.SubscriptionRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    final String TAG = BillingManager.class.getSimpleName();

    /**
     * getString maps each tier to the SKU id that is both queried from the billing service and
     * matched against returned details.
     */
    public enum Subscription {
        PROFESSIONAL_MONTHLY_1, PROFESSIONAL_MONTHLY_6, PROFESSIONAL_ANNUALLY;

        public String getString() {
            switch (this) {
                case PROFESSIONAL_MONTHLY_1:
                    return "professional_1";
                case PROFESSIONAL_MONTHLY_6:
                    return "professional_6";
                case PROFESSIONAL_ANNUALLY:
                    return "professional_12";
                // The switch covers every constant, so these values never reach the default
                // branch.
                default:
                    return "";
            }
        }
    }

    /**
     * Built with pending purchases enabled and this instance as the purchases listener, so
     * onPurchasesUpdated receives results from launched flows.
     */
    BillingClient billingClient;

    private SubscriptionRepository subscriptionRepository;
    private SharedPreferences sharedPreferencesMyData;

    /**
     * Holds the last network wait. It is disposed before each new connect and on disconnect, so at
     * most one wait is outstanding.
     */
    private Disposable disposableLastStartConnection;

    public BillingManager(Context context) {
        //Initialize Billing Client
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        subscriptionRepository = Playd.graph().getSubscriptionRepository(context);
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(context);
    }



    // LIFECYCLE
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.d(TAG, "On Purchases Updated, Response Code: " + billingResult.getResponseCode());

        // Only an OK result with a non-null list is processed; other response codes, such as a
        // cancelled flow, are not acted on.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list)
            {
                Log.d(TAG, "On Purchases Updated, Subscription found: " + purchase.toString());

                switch (purchase.getPurchaseState())
                {
                    // Pending purchases are only logged here and are not acknowledged.
                    case Purchase.PurchaseState.PENDING:
                        Log.d(TAG, "Purchase is pending");
                        break;

                    case Purchase.PurchaseState.PURCHASED:
                        Log.d(TAG, "Purchase is purchased; Continue");
                        // Only purchases in the PURCHASED state go on to be consumed and
                        // acknowledged.
                        handlePurchase(purchase);
                        break;

                    default:
                        Log.d(TAG, "Purchase has unspecified state");
                        break;
                }
            }
        }
        else {
            billingResult.getResponseCode();
        }
    }

    public void connect(SimpleCallback<BillingClient> callback) {
        // Disposing the previous wait keeps repeated calls from starting several connections when
        // the network comes back.
        if(disposableLastStartConnection != null)
            disposableLastStartConnection.dispose();


        // take(1) makes the subscription fire once per connect. The emitted value is not
        // inspected, so any first emission starts the billing connection.
        disposableLastStartConnection = Playd.observeEnabledNetwork()
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connected -> {

                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                // Reads the library's cached subscription purchases synchronously;
                                // the list may be null, hence the check below.
                                List<Purchase> activePurchase = querySubscriptionPurchases();
                                if(activePurchase != null && !activePurchase.isEmpty())
                                    for(Purchase purchase : activePurchase) {
                                        Log.d(TAG, "Purchase found: " + purchase.toString());
                                        // Acknowledged purchases grant access directly.
                                        // Unacknowledged ones go through acknowledgePurchase,
                                        // which grants access only after an OK response.
                                        if (purchase.isAcknowledged())
                                            onAccessGranted(purchase);
                                        else {
                                            Log.d(TAG, "Purchase not acknowledged yet. Do now." + purchase.toString());
                                            acknowledgePurchase(purchase);
                                        }
                                    }
                                else
                                    Log.d(TAG, "No current Purchases found.");

                                // The callback runs only after an OK setup. On failure or
                                // disconnection it is never called, so work queued through
                                // accessBillingClient does not run.
                                if(callback != null)
                                    callback.onResult(billingClient);
                            }
                            else
                                Log.e(TAG, "Billing Client Connection was not established; Reponse Code: " + billingResult.getResponseCode());
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // Nothing reconnects here; the next accessBillingClient call
                            // reconnects because isReady is then false.
                            Log.e(TAG, "Billing Client is disconnected.");
                        }
                    });

                });
    }

    public void disconnect() {
        if(disposableLastStartConnection != null)
            disposableLastStartConnection.dispose();

        // The wait is disposed first, so a pending network emission cannot start a connection
        // after endConnection.
        billingClient.endConnection();
    }

    final List<Purchase> querySubscriptionPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        Log.d(TAG, "Query Subscription Purchases, Response Code: " + result.getResponseCode());

        return result.getPurchasesList();
    }

    public void accessBillingClient(Runnable runnable) {
        // A ready client runs the work on the caller's thread. Otherwise the work runs later
        // inside connect's callback, on the main thread, after a successful setup.
        if(billingClient.isReady()) {
            runnable.run();
        }
        else
            connect(b -> runnable.run());
    }

    public void querySkuDetailsAsync(SimpleCallback<List<SkuDetails>> callback) {
        accessBillingClient(() -> {

            // The SKU ids follow the enum order and are queried as subscriptions.
            List<String> skuList = new ArrayList<>();
            skuList.add(Subscription.PROFESSIONAL_MONTHLY_1.getString());
            skuList.add(Subscription.PROFESSIONAL_MONTHLY_6.getString());
            skuList.add(Subscription.PROFESSIONAL_ANNUALLY.getString());

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // A null list returns without calling the callback, so
                    // launchPurchaseFlowForSubscription then launches nothing.
                    if(list == null) {
                        Log.e(TAG, "SkuDetails list is null");
                        return;
                    }

                    Log.d(TAG, "Query SkuDetails Async, Response Code: " + billingResult.getResponseCode());

                    for(SkuDetails details : list) {
                        Log.d(TAG, "Fetched Details of Sku: " + details.toString());
                    }

                    // The callback receives the list whenever it is non-null, whatever the
                    // response code.
                    if(callback != null)
                        callback.onResult(list);
                }
            });

        });
    }

    public void launchPurchaseFlowForSubscription(BillingManager.Subscription subscription, Activity activity) {
        querySkuDetailsAsync(list -> {

            // Searches linearly for the detail whose SKU equals the requested tier and stops after
            // the first launch. If nothing matches, no flow starts.
            for(SkuDetails details : list) {
                if(subscription.getString().equals(details.getSku())) {
                    BillingFlowParams purchaseParams =
                            BillingFlowParams.newBuilder()
                                    .setSkuDetails(details)
                                    .setObfuscatedAccountId(BasicToolkit.obfuscateString(Playd.myUsername()))
                                    .build();

                    // The returned result only reports whether the flow launched; the purchase
                    // outcome arrives later in onPurchasesUpdated.
                    BillingResult result = billingClient.launchBillingFlow(activity, purchaseParams);
                    Log.d(TAG, "Launch PurchaseFlow, Response Code: " + result.getResponseCode());

                    break;
                }
            }

        });
    }



    // Handle Purchase
    public void handlePurchase(Purchase purchase) {
        accessBillingClient(() -> {

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    Log.d(TAG, "HandlePurchase - ConsumeResponse, Response Code: " + billingResult.getResponseCode());

                    // Acknowledgement follows the consume response whatever its code.
                    // acknowledgePurchase then checks the state and acknowledged flag of this same
                    // Purchase object.
                    acknowledgePurchase(purchase);
                }
            };

            billingClient.consumeAsync(consumeParams, listener);

        });
    }

    public void acknowledgePurchase(Purchase purchase) {
        accessBillingClient(() -> {

            // Only a purchased and not yet acknowledged purchase is sent for acknowledgement; any
            // other state does nothing.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            Log.d(TAG, "Acknowledge Purchase, Response Code: " + billingResult.getResponseCode());

                            // Access is granted only when the acknowledgement returns OK; other
                            // codes are only logged.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                onAccessGranted(purchase);
                        }
                    });
                }
            }

        });
    }

    final void onAccessGranted(Purchase purchase) {
        purchase.getSku().contains("professional");
    }
}
