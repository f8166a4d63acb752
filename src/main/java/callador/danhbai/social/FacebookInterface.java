/*
 * Keeps one UiLifecycleHelper for the activity and passes every lifecycle callback and activity
 * result to it unchanged, so the SDK's state follows the activity's. Sharing takes two calls in
 * order: activeFacebookAppID registers the app id in Settings and reports the app as activated,
 * and shareLink then builds and presents the share dialog, which reads that id. The dialog's
 * pending call goes to the same helper, so a share's result arriving through onActivityResult can
 * be matched to it.
 */
package callador.danhbai.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

/**
 * Facebook for Game: activates the app under the id native code sends (request 3) and shares
 * links (request 15). Lifecycle calls and activity results go to the SDK's lifecycle helper.
 */
public class FacebookInterface {
    private final Activity activity;
    private final UiLifecycleHelper uiHelper;

    public FacebookInterface(Activity activity) {
        this.activity = activity;
        this.uiHelper = new UiLifecycleHelper(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        uiHelper.onCreate(savedInstanceState);
    }

    public void onResume() {
        uiHelper.onResume();
    }

    public void onPause() {
        uiHelper.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }

    public void onDestroy() {
        uiHelper.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void activeFacebookAppID(String appID) {
        Settings.setApplicationId(appID);
        AppEventsLogger.activateApp(activity, appID);
    }

    /**
     * Shows the share dialog for url, under the app id that request 3 set.
     */
    public void shareLink(String url) {
        FacebookDialog dialog = new FacebookDialog.ShareDialogBuilder(activity).setLink(url).build();
        // The pending call is tracked so that the helper can match the share's result when
        // onActivityResult passes it on.
        uiHelper.trackPendingDialogCall(dialog.present());
    }
}
