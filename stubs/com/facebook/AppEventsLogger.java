package com.facebook;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK's app events: Facebook can't be had here, so activation is only logged. */
public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activated " + applicationId);
    }
}
