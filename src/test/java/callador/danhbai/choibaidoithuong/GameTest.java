/*
 * Builds Game with Robolectric, with the Play billing bind answered in process by a
 * PlayStoreBillingService subclass, and drives it as native code would. callOut hands Game.callOut
 * a JSON request, and the replies Game logs under the cocos2dcpp tag are read back in order. A
 * reply is a reply code, a space and a value, and reply codes need not match request codes:
 * request 9 answers with 5. The purchase tests switch the service to paid, send an RSA public key
 * with request 7, and pass signed purchase results to onActivityResult.
 */
package callador.danhbai.choibaidoithuong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ViewGroup;

import com.android.vending.billing.PlayStoreBillingService;

import callador.deviceAd.DeviceAdminDemo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** Starts Game as Android does and sends it requests as native code does; replies are read from the native stand-in's log. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Purchase tokens the paid service consumed; JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> consumed = new ArrayList<String>();
    /**
     * False by default, so the service refuses buys and consumes nothing unless paidBuyRequest
     * sets it.
     */
    private boolean paid;
    /** The Play Store stand-in, set to paid by this test alone: it then sells and consumes. */
    private final PlayStoreBillingService billing = new PlayStoreBillingService() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            if (!paid) {
                // When unpaid, the parent's reply carries code 4 and no BUY_INTENT, so InAppHelper
                // starts nothing and replies 7.
                return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
            }
            Bundle reply = new Bundle();
            // No RESPONSE_CODE is put, and Bundle.getInt gives 0 for a missing key, which
            // InAppHelper takes as success; this PendingIntent is then started as the buy screen.
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(game, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            if (!paid) {
                // The parent answers 8, which InAppHelper treats as a failed consume, so it
                // replies 7.
                return super.consumePurchase(apiVersion, packageName, purchaseToken);
            }
            consumed.add(purchaseToken);
            return 0;
        }
    };
    private Game game;

    @Before
    public void start() {
        ShadowLog.stream = System.out;
        // Registers billing for the Play billing component so that the bind made while the
        // activity is created can receive it; this has to come before setup builds the activity.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        game = Robolectric.buildActivity(Game.class).setup().get();
    }

    private static void callOut(int functionName, String... params) {
        // For example, callOut(13, "NAP 10", "8085") sends {"functionName":13,"params":["NAP
        // 10","8085"]}; with no arguments params is [], which is not the same as leaving the key
        // out.
        Game.callOut("{\"functionName\":" + functionName + ",\"params\":" + new JSONArray(Arrays.asList(params)) + "}");
    }

    private static List<String> replies() {
        List<String> replies = new ArrayList<String>();
        // Every reply since the test began; the exact lists asserted below need setup to log
        // nothing under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
            replies.add(item.msg);
        }
        return replies;
    }

    private static String lastReply() {
        List<String> replies = replies();
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    private static String moeLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MoEHelper");
        // Takes the newest line, so after a second activity it shows that activity's call; if
        // nothing was logged, get(-1) throws IndexOutOfBoundsException.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startsWithEveryHelper() {
        // One check for each helper Game starts: the engine view as content, a held wake lock, a
        // userId left by OneSignal init, and MoEHelper told this is a new user.
        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(game.getSharedPreferences("OneSignal", Context.MODE_PRIVATE).contains("userId"));
        assertEquals("existing user: false", moeLog());

        // With first_run present in the Game Manager preferences, a second Game built on the same
        // app is expected to tell MoEHelper that the user already exists.
        game.getSharedPreferences("Game Manager", Context.MODE_PRIVATE).edit().putString("first_run", "").commit();
        Robolectric.buildActivity(Game.class).setup();
        assertEquals("existing user: true", moeLog());
    }

    @Test
    public void answersDeviceIdAndSmsProvider() {
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        callOut(1);
        assertEquals("1 356938035643809", lastReply());

        // Each pair holds an operator code and the reply value expected for it; the last pair
        // expects an empty value, so the reply is "2 ".
        String[][] operators = {{"45204", "1"}, {"45201", "3"}, {"45202", "2"}, {"45205", ""}};
        for (String[] operator : operators) {
            shadowOf(telephony).setNetworkOperator(operator[0]);
            callOut(2);
            assertEquals("2 " + operator[1], lastReply());
        }
    }

    @Test
    public void opensLinkAndSmsView() {
        callOut(5, "https://example.com/news");
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/news", link.getDataString());

        callOut(13, "NAP 10", "8085");
        Intent sms = shadowOf(game).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("8085", sms.getStringExtra("address"));
        assertEquals("NAP 10", sms.getStringExtra("sms_body"));
    }

    @Test
    public void promptsForDeviceAdminOnlyWhenAskedAndInactive() {
        ComponentName admin = new ComponentName(game, DeviceAdminDemo.class);
        callOut(6, "", "no prompt");
        // An empty first parameter must start nothing; getNextStartedActivityForResult gives null
        // when nothing was started for a result.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        callOut(6, "1", "Keeps the game safe");
        org.robolectric.shadows.ShadowActivity.IntentForResult prompt = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(0, prompt.requestCode);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.intent.getAction());
        assertEquals(admin, prompt.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals("Keeps the game safe", prompt.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

        shadowOf((DevicePolicyManager) game.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        callOut(6, "1", "Keeps the game safe");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void answersConnectionMemoryAndVersion() throws Exception {
        callOut(9);
        assertEquals("5 1", lastReply());
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the networks cleared and no active network info, request 9 is expected to answer 0.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        callOut(9);
        assertEquals("5 0", lastReply());

        // The expected value comes from the host's /proc/meminfo, whose first line is MemTotal in
        // kB: 8000000 kB gives 7812 MB, which is over 700, so the reply is "10 1". The test
        // therefore needs a Linux host.
        long totalKb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", ""));
        callOut(10);
        assertEquals(totalKb / 1024 > 700 ? "10 1" : "10 0", lastReply());

        callOut(11);
        assertEquals("15 " + Build.VERSION.RELEASE, lastReply());
    }

    @Test
    public void answersAdCountThenAppId() {
        callOut(12);
        // One request 12 gives two replies, the ad count and then the app id; empty preferences
        // give 0 and an empty id.
        assertEquals(Arrays.asList("13 0", "14 "), replies());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(game);
        preferences.edit().putInt("AdCount", 3).putString("appid", "app-7").commit();
        callOut(12);
        assertEquals(Arrays.asList("13 0", "14 ", "13 3", "14 app-7"), replies());
    }

    @Test
    public void answersPackageAndVersion() {
        callOut(16);
        assertEquals(Arrays.asList("16 callador.danhbai.choibaidoithuong", "17 1.0"), replies());
    }

    @Test
    public void sendsTheEightOneSignalTags() {
        String[] keys = {"deviceid", "version", "publisher", "username", "uservip", "userid", "usergold", "gameport"};
        // The i-th parameter must be stored under the i-th key, read back from the OneSignal
        // preferences with the "tag_" prefix that OneSignal.sendTag adds.
        callOut(105, "d1", "1.0", "pub", "an", "2", "u9", "500", "4000");
        SharedPreferences tags = game.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = tags.getString("tag_" + keys[i], null);
        }
        assertEquals(Arrays.asList("d1", "1.0", "pub", "an", "2", "u9", "500", "4000"), Arrays.asList(values));
    }

    @Test
    public void answersUserNameAndServicePackets() {
        // These are called directly, not through callOut: the user name answers 8 with an empty
        // value, and a packet is echoed back after 9.
        game.getUserName();
        game.sendServicePacket("{\"cmd\":1}");
        assertEquals(Arrays.asList("8 ", "9 {\"cmd\":1}"), replies());
    }

    @Test
    public void dropsARequestWithoutParams() {
        // A request with no params key gets no reply, although request 9 with an empty params
        // array does answer.
        Game.callOut("{\"functionName\":9}");
        assertTrue(replies().isEmpty());
    }

    @Test
    public void sharesLinkUnderTheFacebookAppId() {
        // Request 3 must come first, because the share page takes app_id from Settings when the
        // dialog is presented.
        callOut(3, "1234567890");
        callOut(15, "https://example.com/play");
        Intent share = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("https://example.com/play", share.getData().getQueryParameter("href"));
        assertEquals("1234567890", share.getData().getQueryParameter("app_id"));
    }

    @Test
    public void takesTheStoreKeyAndListsItems() throws Exception {
        // Request 7 stores the store key and answers 4 with an empty value; listing items does not
        // use the key.
        callOut(7, "MIIBIjANBg");
        assertEquals("4 ", lastReply());

        callOut(4, "gold_1", "gold_2");
        String reply = lastReply();
        assertTrue(reply.startsWith("3 "));
        // substring(2) drops the "3 " prefix; the billing service lists details in the order the
        // ids were sent.
        JSONArray details = new JSONArray(reply.substring(2));
        assertEquals("gold_1", details.getJSONObject(0).getString("productId"));
        assertEquals("gold_2", details.getJSONObject(1).getString("productId"));
    }

    @Test
    public void refusedBuyRepliesSeven() {
        callOut(4, "gold_1");
        // Buying index 0 while unpaid gets code 4 from the service, so the reply is 7 and no
        // intent sender is started.
        callOut(8, "0");
        assertEquals("7 ", lastReply());
        assertNull(shadowOf(game).getLastIntentSenderRequest());
    }

    @Test
    public void signedPurchaseIsConsumedAndRepliesSix() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        callOut(7, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // Game's onActivityResult is expected to pass the result to InAppHelper, which verifies
        // it, consumes token-1 and replies with the product id.
        game.onActivityResult(paidBuyRequest(), Activity.RESULT_OK, purchaseResult(keys.getPrivate()));
        assertEquals("6 gold_1", lastReply());
        assertEquals(Arrays.asList("token-1"), consumed);
    }

    @Test
    public void purchaseThatDoesNotVerifyRepliesSeven() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        int request = paidBuyRequest();

        // No key has been sent in this test, so verification cannot succeed and the result is
        // answered with 7.
        game.onActivityResult(request, Activity.RESULT_OK, purchaseResult(keys.getPrivate()));
        assertEquals("no key", "7 ", lastReply());

        callOut(7, Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        game.onActivityResult(request, Activity.RESULT_OK, purchaseResult(keys.getPrivate()));
        assertEquals("another key", "7 ", lastReply());
        assertTrue(consumed.isEmpty());

        int answered = replies().size();
        // Request code 0 is not the buy's code, so InAppHelper returns without a reply and the
        // count stays the same.
        game.onActivityResult(0, Activity.RESULT_OK, purchaseResult(keys.getPrivate()));
        assertEquals("request code it did not start", answered, replies().size());
    }

    /** Request 8 for gold_1 with the store set to paid; returns the request code of the buy it started. */
    private int paidBuyRequest() {
        paid = true;
        callOut(4, "gold_1");
        callOut(8, "0");
        // This is the code the buy was started with, InAppHelper's REQUEST_BUY (1001), and a
        // result must carry it to be checked.
        return shadowOf(game).getLastIntentSenderRequest().requestCode;
    }

    private static Intent purchaseResult(PrivateKey key) throws Exception {
        // The data holds only the two fields InAppHelper reads, signed exactly as verify checks
        // it: SHA1withRSA over the UTF-8 bytes.
        String purchase = "{\"productId\":\"gold_1\",\"purchaseToken\":\"token-1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(purchase.getBytes("UTF-8"));
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    @Test
    public void destroyUnbindsTheBillingServiceAndReleasesTheWakeLock() {
        // A second Game is built and destroyed while the one from start stays alive. Exactly one
        // connection is unbound, this Game's billing bind, and the newest wake lock, also this
        // Game's, is released.
        Robolectric.buildActivity(Game.class).setup().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
