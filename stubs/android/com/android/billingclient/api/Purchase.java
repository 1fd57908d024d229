// Stand-in for the Google Play Billing Library's Purchase, which is not served. Built, like the
// library's, from the purchase JSON and its signature; only tests create one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final JSONObject parsedJson;

    /** The signature is taken, as the library takes it, and not checked: there is no store key. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    /** The JSON "purchaseState" 4 is pending; any other value is purchased. */
    public int getPurchaseState() {
        return parsedJson.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }
}
