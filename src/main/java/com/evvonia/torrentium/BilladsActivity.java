package com.evvonia.torrentium;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

import unnamed.TorrentiumUtils;

/**
 * The donate screen. Its static helpers are the app's way to the store billing (the purchase
 * check) and to the ad banners shown to users without a purchase.
 */
public class BilladsActivity extends AppCompatActivity {
    /**
     * The ad network's published test banner unit, asked for while test ads are on.
     */
    public static final String TEST_BANNER_UNIT = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Set once a billing connection has been set up.
     */
    public static boolean billingInitialized = false;

    /**
     * Told whether the store reports an owned, paid in-app purchase.
     */
    public interface PurchaseCheckCallback {
        void onResult(boolean purchased);
    }

    /**
     * Starts the ad SDK.
     */
    public static void initAds(Context context) {
        MobileAds.initialize(context);
    }

    /**
     * Connects to the store, asks for the in-app purchases and tells the callback, on the main
     * thread, whether one of them is paid (pending ones are not). A failed setup or query answers
     * false.
     */
    public static void checkPurchases(Context context, final PurchaseCheckCallback callback) {
        final BillingClient client = BillingClient.newBuilder(context).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onResult(false);
                    return;
                }
                billingInitialized = true;
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        boolean purchased = false;
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                    purchased = true;
                            }
                        }
                        client.endConnection();
                        callback.onResult(purchased);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The check is made again by the next screen that asks.
                TorrentiumUtils.log("BILLING disconnected");
            }
        });
    }

    /**
     * Invites the user to donate, with a toast.
     */
    public static void showDonateIncite(Activity activity) {
        TorrentiumUtils.showCustomToast(activity, activity.getString(R.string.donate_incite));
    }

    /**
     * Puts a banner of adUnitId (the test unit while testAds is set) into container, replacing what
     * it held. secondaryId is taken for the callers' sake and not used by the banner request.
     */
    public static void loadAdBanner(Activity activity, ViewGroup container, String adUnitId, String secondaryId, boolean testAds) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(testAds ? TEST_BANNER_UNIT : adUnitId);
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billads);

        final TextView status = findViewById(R.id.billads_status);
        findViewById(R.id.billads_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkPurchases(this, new PurchaseCheckCallback() {
            @Override
            public void onResult(boolean purchased) {
                status.setText(purchased ? R.string.donate_thanks : R.string.donate_unpaid);
            }
        });
    }
}
