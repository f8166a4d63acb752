/*
 * Binds the Play billing service when the game is created and uses it for three requests: item
 * details for the ids in SKU_ITEM, a buy by index into that list, and the check of a buy's result.
 * The connection callbacks set and clear service. A request made before the bind completes
 * therefore calls a null service, throws, is caught, and ends in its failure reply. SKU_ITEM must
 * be filled before listing or buying, and iap_key must be set before a result arrives.
 */
package callador.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import callador.danhbai.choibaidoithuong.Game;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-app purchases through Google Play's billing service, version 3. Replies to native code with
 * codes that Game itself does not use: 3 with the details of SKU_ITEM as a JSON array, 6 with the
 * product id of a purchase that verified against iap_key and was consumed, and 7 for a buy that
 * was refused, cancelled or did not verify.
 */
public class InAppHelper {
    private static final int API_VERSION = 3;
    private static final int REQUEST_BUY = 1001;

    /**
     * buyItem indexes this list, so an index outside it throws, is caught, and gives reply 7.
     */
    public final ArrayList<String> SKU_ITEM = new ArrayList<String>();
    /** The app's base64 public key from the store, against which purchases are checked. */
    public String iap_key;

    private final Game game;
    private IInAppBillingService service;
    /**
     * Set only when bindService accepted the bind and cleared on unbinding, so unbindService runs
     * at most once, and never for a bind that failed.
     */
    private boolean bound;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public InAppHelper(Game game) {
        this.game = game;
    }

    public void onCreate() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // The package is named because Android refuses implicit intents for bindService from API
        // 21 on.
        bound = game.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void onDestroy() {
        if (bound) {
            game.unbindService(connection);
            bound = false;
        }
    }

    public void getListItem() {
        JSONArray details = new JSONArray();
        try {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", SKU_ITEM);
            Bundle reply = service.getSkuDetails(API_VERSION, game.getPackageName(), "inapp", query);
            ArrayList<String> list = reply.getStringArrayList("DETAILS_LIST");
            // With no list, or on an exception partway through, the array holds what was parsed so
            // far, possibly nothing, and is still sent.
            if (list != null) {
                for (String item : list) {
                    details.put(new JSONObject(item));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        game.nativeCallIn(3, details.toString());
    }

    public void buyItem(int index) {
        try {
            Bundle reply = service.getBuyIntent(API_VERSION, game.getPackageName(), SKU_ITEM.get(index), "inapp", "");
            PendingIntent buyIntent = reply.getParcelable("BUY_INTENT");
            // A reply without RESPONSE_CODE reads as 0, so in that case the BUY_INTENT alone
            // decides whether the purchase screen opens.
            if (reply.getInt("RESPONSE_CODE") == 0 && buyIntent != null) {
                game.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        game.nativeCallIn(7, "");
    }

    /**
     * Takes only the result of its own buy request. The purchase counts only when it is OK and its
     * data verifies against its signature with iap_key; it is then consumed and reply 6 names it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_BUY) {
            return;
        }
        try {
            String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
            // Verification comes before parsing, so data that fails it never reaches
            // consumePurchase; a null intent or missing purchase data throws and ends in 7.
            if (resultCode == Activity.RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == 0
                    && verify(purchase, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                JSONObject json = new JSONObject(purchase);
                if (service.consumePurchase(API_VERSION, game.getPackageName(), json.getString("purchaseToken")) == 0) {
                    game.nativeCallIn(6, json.getString("productId"));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        game.nativeCallIn(7, "");
    }

    private boolean verify(String purchase, String signature) throws Exception {
        // Checks a SHA1withRSA signature over the purchase's UTF-8 bytes against the X.509 public
        // key decoded from iap_key; a key or signature that cannot be decoded throws, and the
        // caller turns that into reply 7.
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(iap_key, Base64.DEFAULT))));
        check.update(purchase.getBytes("UTF-8"));
        return check.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
