/*
 * Runs the Cocos2d-x game inside an Android activity and connects the native game code to platform
 * services. Native code sends requests to callOut as JSON text holding an integer "functionName"
 * and a "params" array. callOut dispatches on that number and, where it replies, answers through
 * nativeCallIn with its own reply code: request 1 replies on code 1, but request 11 replies on
 * code 15. Lifecycle callbacks are forwarded to the Facebook, in-app billing and MoEngage helpers,
 * which onCreate creates. The static m_Instance gives the static bridge methods the activity, and
 * a screen wake lock is held from onCreate until onDestroy.
 */
package callador.danhbai.choibaidoithuong;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.moe.pushlibrary.MoEHelper;
import com.onesignal.OneSignal;

import callador.danhbai.social.FacebookInterface;
import callador.deviceAd.DeviceAdminDemo;
import callador.iap.InAppHelper;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game extends Cocos2dxActivity {
        static {
                // The native library has to be loaded before any native method such as
                // nativeCallIn can run, so it is loaded in the static initializer when the class
                // is first loaded.
                System.loadLibrary("cocos2dcpp");
        }

        /**
         * Used both as the log tag and as the wake lock's tag.
         */
        private static final String TAG = "GAME3C";

        protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
                // Crash reporting is set up before the rest of initialization, so failures in the
                // steps below are reported.
                Fabric.with(this, new Crashlytics());

                // Set before anything else because the static helpers (callOut, getTelephonyDeviceId,
                // getTypeSmsProvider) reach the activity only through m_Instance, with no null
                // check.
                m_Instance = this;
                // Wake locks are reference-counted by default, so each setScreenLock(true) adds
                // another acquire on the same lock; onDestroy releases it.
                setScreenLock(true);

                // initialize social-------
                facebookInterface = new FacebookInterface(this);
                // Saved state is passed on so the Facebook helper can restore itself when the
                // activity is recreated.
                facebookInterface.onCreate(savedInstanceState);


                // initialize iap-------
                inAppHelper = new InAppHelper(m_Instance);
                inAppHelper.onCreate();

                // MoEngage and OneSignal
                mHelper = new MoEHelper(this);
                SharedPreferences sPref = this.getSharedPreferences("Game Manager", MODE_PRIVATE);
                // Only the presence of the "first_run" key marks a returning user, and its value
                // is not read. Nothing in this class writes that key.
                if (sPref.contains("first_run")) {
                        // Not the first run of the app
                        mHelper.setExistingUser(true);
                }else{
                        mHelper.setExistingUser(false);
                }
                // OneSignal is initialized with automatic location prompting turned on.
                OneSignal.startInit(this)
                        .setAutoPromptLocation(true)
                        .init();

                OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                        @Override
                        public void idsAvailable(String userId, String registrationId) {

                                String message = "OneSignal UserID:\n" + userId + "\n\n";

                                if (registrationId != null)
                                {
                                        message += "Google Registration Id:\n" + registrationId;
                                } else {
                                        message += "Google Registration Id:\nCould not subscribe for push";
                                }
                        }
                });


        }

        /**
         * Created in onCreate and called from onStart, onStop, onPause, onResume and the state and
         * intent callbacks without a null check, so it must exist before any of them runs.
         */
        private MoEHelper mHelper;
        /**
         * The system activation prompt for the DeviceAdminDemo receiver is shown only when enable is
         * true and the receiver is not yet active. text becomes the explanation in that prompt.
         * The result arrives in onActivityResult with request code 0.
         */
        protected void adminPM(boolean enable,String text) {
                // A false enable does nothing at all, and an admin that is already active is left
                // active.
                if(enable) {
                        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                        mAdminName = new ComponentName(getApplicationContext(), DeviceAdminDemo.class);
                        if (!mDPM.isAdminActive(mAdminName)) {
                                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
                                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,text);
                                // onActivityResult passes every result, including this one, to
                                // both the Facebook and billing helpers whatever its request code.
                                startActivityForResult(intent, 0);
                        }
                }
        }


        /**
         * The return value is always empty. The only effect is sending code 8 to native code.
         */
        public String getUserName(){
                nativeCallIn(8, "");
                return "";
        }

        /**
         * The lock is created on first use. Turning it off releases it if held and drops the
         * reference, so the next call with true builds a new lock.
         */
        protected void setScreenLock(boolean on) {
                if(this.mWakeLock == null) {
                        PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
                        // FULL_WAKE_LOCK keeps the screen lit at full brightness. ON_AFTER_RELEASE
                        // restarts the screen timeout when the lock is released, so the screen
                        // does not go dark at once.
                        this.mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
                }

                if(on) {
                        this.mWakeLock.acquire();
                } else {
                        // release throws if the lock is not held, hence the isHeld check.
                        if(this.mWakeLock.isHeld()) {
                                this.mWakeLock.release();
                        }

                        this.mWakeLock = null;
                }
        }

        @Override
        protected void onStart() {
                super.onStart();
                mHelper.onStart(this);
        }

        @Override
        protected void onStop() {
                super.onStop();
                mHelper.onStop(this);
        }
        @Override
        protected void onPause() {
                super.onPause();

                if (facebookInterface != null) {
                        facebookInterface.onPause();
                }
                mHelper.onPause(this);
        }

        @Override
        protected void onResume() {
                super.onResume();
                if (facebookInterface != null) {
                        facebookInterface.onResume();
                }
                mHelper.onResume(this);
        }

        @Override
        protected void onDestroy() {
                if (facebookInterface != null) {
                        facebookInterface.onDestroy();
                }
                // Unbinding is done only when a billing service reference is set.
                if (mService != null) {
                        unbindService(mServiceConn);
                }
                if(inAppHelper!=null){
                        inAppHelper.onDestroy();
                }
                // Releases the screen lock before the activity is torn down.
                setScreenLock(false);
                super.onDestroy();
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                super.onActivityResult(requestCode, resultCode, data);
                if (facebookInterface != null) {
                        facebookInterface.onActivityResult(requestCode, resultCode, data);
                }
                if(inAppHelper!=null){
                        inAppHelper.onActivityResult(requestCode, resultCode, data);
                }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                if (facebookInterface != null) {
                        facebookInterface.onSaveInstanceState(outState);
                }
                mHelper.onSaveInstanceState(outState);
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {
                super.onRestoreInstanceState(savedInstanceState);
                mHelper.onRestoreInstanceState(savedInstanceState);
        }

        @Override
        protected void onNewIntent(Intent intent) {
                super.onNewIntent(intent);

                mHelper.onNewIntent(this, intent);
        }



        @Override
        public Cocos2dxGLSurfaceView onCreateView() {
                Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
                // create stencil buffer
                glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

                return glSurfaceView;
        }

        /**
         * Called from native code with text such as {"functionName":9,"params":[]}. Malformed JSON
         * or a missing key raises JSONException, which is printed, and no reply is sent. Numbers
         * with no branch, such as 14, are ignored. Exceptions other than JSONException are not
         * caught here.
         */
        public static void callOut(String value) {
                Log.v(TAG,"************* zooooooooooooo  ***********: ");

                JSONObject obj;
                try {
                        obj = new JSONObject(value);
                        int functionName = obj.getInt("functionName");
                        JSONArray jsParamArr = obj.getJSONArray("params");
                        if (functionName == 0) {
                                m_Instance.runOnUiThread(new Runnable() {
                                        public void run() {
                                        }
                                });
                        }
                        else if (functionName == 1) {
                                // Request 1 replies on code 1 with the telephony device id.
                                m_Instance.nativeCallIn(1, getTelephonyDeviceId());
                        }
                        else if (functionName == 2) {
                                // Request 2 replies on code 2 with "1", "2", "3" or "" from
                                // getTypeSmsProvider.
                                m_Instance.nativeCallIn(2, getTypeSmsProvider());
                        }
                        else if(functionName==3){
                                String appID = jsParamArr.getString(0);
                                // Request 3 passes its first param to the Facebook helper as the
                                // app id.
                                m_Instance.facebookInterface.activeFacebookAppID(appID);
                                Log.v("fbappid",appID);

                        }
                        else if(functionName==4){
                                // Request 4 adds every param to the static SKU_ITEM collection,
                                // and nothing here clears it first. getListItem then runs on the
                                // combined contents.
                                for(int i=0;i<jsParamArr.length();i++){
                                        String  sItem = jsParamArr.getString(i);
                                        inAppHelper.SKU_ITEM.add(sItem);
                                }
                                inAppHelper.getListItem();
                        }else if(functionName == 5){ // xem link
                                String link = jsParamArr.getString(0);
                                // Request 5 opens the link in whatever app handles ACTION_VIEW. If
                                // no app handles it, startActivity throws
                                // ActivityNotFoundException, which callOut does not catch.
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                m_Instance.startActivity(myIntent);
                        }else if(functionName == 6){ // mo admin
                                String cb = jsParamArr.getString(0);
                                // Any non-empty first param counts as true. For example, "1" shows
                                // the admin prompt and "" shows nothing.
                                boolean enable = cb.length()>0;
                                String text = jsParamArr.getString(1);

                                m_Instance.adminPM(enable,text);
                        }else if(functionName == 7){ //key iap
                                String key = jsParamArr.getString(0);
                                // Request 7 stores the billing key first and then tells native
                                // code on code 4 that it is set.
                                inAppHelper.iap_key = key;
                                m_Instance.nativeCallIn(4, "");
                        }else if(functionName==8){ //buy iap
                                String idx = jsParamArr.getString(0);
                                // Request 8 parses the index as an integer, so "2" becomes 2.
                                // Non-numeric text throws NumberFormatException, which the
                                // JSONException catch does not cover.
                                int idxitem = Integer.parseInt(idx);
                                if(inAppHelper!=null)
                                        inAppHelper.buyItem(idxitem);
                        }else if(functionName==9) { //check connect
                                // Request 9 replies on code 5 with "1" if any network is
                                // connected, otherwise "0".
                                if(hasConnection(m_Instance)){
                                        m_Instance.nativeCallIn(5, "1");
                                }else{
                                        m_Instance.nativeCallIn(5, "0");
                                }
                        }else if(functionName==10) { //check ram
                                // Request 10 replies on code 10 with "1" only when total RAM
                                // exceeds 700 MB.
                                if (getMemoryInfo(m_Instance)) {
                                        m_Instance.nativeCallIn(10, "1");
                                } else {
                                        m_Instance.nativeCallIn(10, "0");
                                }
                        }else if(functionName==11) { //check Android version
                                String releaseVersion = android.os.Build.VERSION.RELEASE;
                                System.out.println("ANDROID version : "+releaseVersion );
                                // Request 11 replies on code 15 with the release string, for
                                // example "9".
                                m_Instance.nativeCallIn(15, releaseVersion);
                        }else if(functionName==12) { // yeu cau id va adCount
                                // Request 12 replies with the ad count on code 13 first and then
                                // the app id on code 14. Missing preference keys give "0" and "".
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_Instance);
                                String appId = preferences.getString("appid", "");
                                int adCount = preferences.getInt("AdCount",0);
                                String normalAdCount = Integer.toString(adCount);
                                System.out.println("AppID : "+appId );
                                System.out.println("AdCount : "+normalAdCount );
                                m_Instance.nativeCallIn(13, normalAdCount);
                                m_Instance.nativeCallIn(14, appId);
                        }else if(functionName==13) { //gui sms
                                // Request 13 takes the message body at index 0 and the address at
                                // index 1.
                                m_Instance.sendSms(jsParamArr);
                        }else if(functionName==15) { //share link
                                String link = jsParamArr.getString(0);
                                // Request 15 hands the link to the Facebook helper for sharing.
                                m_Instance.facebookInterface.shareLink(link);
                        }else if(functionName==16) { // Lay ten , version va package
                                String packageName = m_Instance.getPackageName();
                                String version;
                                try {
                                        // Request 16 replies with the package name on code 16 and
                                        // then the version name on code 17. If the package lookup
                                        // fails, the error is printed and neither reply is sent.
                                        PackageInfo pInfo = m_Instance.getPackageManager().getPackageInfo(packageName, 0);
                                        version = pInfo.versionName;
                                        System.out.println("Package Name : "+packageName );
                                        System.out.println("Version : "+version );
                                        m_Instance.nativeCallIn(16, packageName);
                                        m_Instance.nativeCallIn(17, version);
                                }catch(Exception e) {
                                        e.printStackTrace();
                                }
                        }else if(functionName==105) { // OneSignal nhan du lieu tu Java, sau do send tu android den one signal server
                                // Request 105 expects eight positional strings. All are read
                                // before any tag is sent, so fewer than eight params throws
                                // JSONException and no tag goes out.
                                String deviceid = jsParamArr.getString(0);
                                String version = jsParamArr.getString(1);
                                String publisher = jsParamArr.getString(2);
                                String username = jsParamArr.getString(3);
                                String uservip = jsParamArr.getString(4);
                                String userid = jsParamArr.getString(5);
                                String usergold = jsParamArr.getString(6);
                                String gameport = jsParamArr.getString(7);

                                m_Instance.oneSignal.sendTag("deviceid",deviceid);
                                m_Instance.oneSignal.sendTag("version",version);
                                m_Instance.oneSignal.sendTag("publisher",publisher);
                                m_Instance.oneSignal.sendTag("username",username);
                                m_Instance.oneSignal.sendTag("uservip",uservip);
                                m_Instance.oneSignal.sendTag("userid",userid);
                                m_Instance.oneSignal.sendTag("usergold",usergold);
                                m_Instance.oneSignal.sendTag("gameport",gameport);
                        }

                } catch (JSONException e) {
                        e.printStackTrace();
                }


        }
        /**
         * Checks Wi-Fi first, then mobile, then the active network. It returns false only when
         * none of the three reports a connection, and a null NetworkInfo counts as not connected.
         */
        public static boolean hasConnection(Context context) {


                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetwork != null && wifiNetwork.isConnected()) {
                        return true;
                }

                NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileNetwork != null && mobileNetwork.isConnected()) {
                        return true;
                }

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                        return true;
                }

                return false;
        }
        /**
         * On Linux the first line of /proc/meminfo is MemTotal in kB. The last run of digits in
         * that line is divided by 1024 to give MB. For example, "MemTotal: 1843200 kB" gives 1800,
         * so the result is true. An IOException gives false.
         */
        public static boolean getMemoryInfo(Context context) {

                String load="";
                long totRam = 0;
                try {
                        RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
                        load = reader.readLine();

                        // Get the Number value from the string
                        Pattern p = Pattern.compile("(\\d+)");
                        Matcher m = p.matcher(load);
                        String value = "";
                        // Each match overwrites value, so the last number in the line wins. A line
                        // with no digits leaves "" and makes parseLong throw.
                        while (m.find()) {
                                value = m.group(1);
                        }
                        reader.close();

                        // Integer division truncates: 716799 kB gives 699 MB and fails the test.
                        totRam = Long.parseLong(value) / 1024;
                        System.out.println("Ram : "+Long.toString(totRam));
                        return totRam>700;
                } catch (IOException e) {
                        e.printStackTrace();
                }
                return false;
        }
        /**
         * Opens the messaging app with the address and body filled in. This code only composes the
         * SMS and does not send it. A missing param or a failed startActivity is printed and the
         * call returns.
         */
        public void sendSms(JSONArray jsParamArr){
                try {
                        String address = jsParamArr.getString(1);
                        String content = jsParamArr.getString(0);
                        try {

                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setType("vnd.android-dir/mms-sms");
                                smsIntent.putExtra("address", address);
                                smsIntent.putExtra("sms_body", content);
                                startActivity(smsIntent);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Implemented in the cocos2dcpp library. The first argument is the reply code and the
         * second is its payload, which is often empty.
         */
        public native void nativeCallIn(int functionName, String param);

        private IInAppBillingService mService;
        private ServiceConnection mServiceConn;

        /**
         * Reading the device id needs the READ_PHONE_STATE permission on Android. The id is read
         * twice, once for the log line and once for the return value.
         */
        public static String getTelephonyDeviceId() {
                TelephonyManager tManager = (TelephonyManager) m_Instance.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                Log.v(TAG,"************* DEVIDE ID ***********" + tManager.getDeviceId());
                return tManager.getDeviceId();
        }

        /**
         * getNetworkOperator gives the registered network's MCC and MNC as digits. Only the three
         * listed codes map to a provider number, and any other code gives "".
         */
        private static String getTypeSmsProvider() {
                TelephonyManager tMgr =(TelephonyManager) m_Instance.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperator = tMgr.getNetworkOperator();
                if (networkOperator.equalsIgnoreCase("45204")) {
                        return "1";
                } else if(networkOperator.equalsIgnoreCase("45201")){
                        return "3";
                }else if(networkOperator.equalsIgnoreCase("45202")){
                        return "2";
                }
                return "";
        }

        private FacebookInterface facebookInterface;
        /**
         * Static so that the static callOut can reach it directly. Each onCreate replaces it.
         */
        private static InAppHelper inAppHelper;

        private PowerManager.WakeLock mWakeLock;
        private Bundle m_SavedInstanceState;
        /**
         * Set in onCreate, so it refers to the most recently created activity.
         */
        public static Game m_Instance;
        private DevicePolicyManager mDPM;
        private ComponentName mAdminName;
        public final String encodedkey ="";
        public OneSignal oneSignal;
        /**
         * Forwards the packet to native code on code 9.
         */
        public void sendServicePacket(String packet) {
                m_Instance.nativeCallIn(9, packet);
        }

}
