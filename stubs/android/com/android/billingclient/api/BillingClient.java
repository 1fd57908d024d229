// Stand-in for the Google Play Billing Library's BillingClient (com.android.billingclient:billing),
// which is not served. Only the members BilladsActivity uses. There is no store behind it: setup
// always succeeds and the purchase query answers the purchases set by setPurchasesForTest, which
// are none unless a test sets them; nothing in the app sets them.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
    }

    /** The owned in-app purchases the stand-in store reports. Empty: unpaid. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    /** For tests only: sets the purchases every later query answers. */
    public static synchronized void setPurchasesForTest(List<Purchase> purchases) {
        ownedPurchases.clear();
        if (purchases != null)
            ownedPurchases.addAll(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    /** Reports the setup result on the main thread, like the library. */
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Answers the owned purchases of skuType on the main thread; subscriptions: none. */
    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<Purchase>());
                    return;
                }
                List<Purchase> answer = new ArrayList<>();
                synchronized (BillingClient.class) {
                    if (SkuType.INAPP.equals(skuType))
                        answer.addAll(ownedPurchases);
                }
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), answer);
            }
        });
    }
}
