// Stand-in for the Google Play Billing Library's BillingClientStateListener, which is not served.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
