package com.moe.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for MoEngage's helper, a push and analytics service that can't be had here: it logs
 * whether the user is an existing one and ignores the lifecycle calls.
 */
public class MoEHelper {
    public MoEHelper(Context context) {
    }

    public void setExistingUser(boolean existing) {
        Log.i("MoEHelper", "existing user: " + existing);
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }
}
