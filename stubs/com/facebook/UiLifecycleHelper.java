package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Stand-in for the Facebook SDK's lifecycle helper. With no Facebook session or app here there is
 * nothing to keep across the lifecycle or to take from a dialog's result, so every call is empty.
 */
public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
