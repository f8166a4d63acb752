package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Stand-in for the Facebook SDK's lifecycle helper. With no Facebook session here it only tracks
 * the pending dialog call, and takes the activity result of that call's request code alone.
 */
public class UiLifecycleHelper {
    private FacebookDialog.PendingCall pendingCall;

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
        pendingCall = null;
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingCall != null && pendingCall.getRequestCode() == requestCode) {
            pendingCall = null;
        }
    }
}
