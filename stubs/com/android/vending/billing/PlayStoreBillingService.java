package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service, which can't be had here. It answers unpaid:
 * details name the ids asked for and no price, every buy is refused as unavailable, and nothing
 * is owned, so nothing is consumed.
 */
public class PlayStoreBillingService extends IInAppBillingService.Stub {
    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // Entries also lack the title and description that the Play Store's details carry.
                details.add(new JSONObject().put("productId", sku).put("type", type).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}
