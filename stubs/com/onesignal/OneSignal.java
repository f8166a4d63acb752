package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK, whose service can't be had here: init gives this install a
 * user id of its own, there is no push registration, and tags are kept in the app's "OneSignal"
 * preferences under "tag_" and their key.
 */
public class OneSignal {
    private static SharedPreferences preferences;

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setAutoPromptLocation(boolean prompt) {
            // The flag is ignored here; in OneSignal it decides whether location permission is
            // asked for at start.
            return this;
        }

        public void init() {
            preferences = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
            if (!preferences.contains("userId")) {
                preferences.edit().putString("userId", UUID.randomUUID().toString()).apply();
            }
        }
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(preferences.getString("userId", null), null);
    }

    public static void sendTag(String key, String value) {
        preferences.edit().putString("tag_" + key, value).apply();
    }
}
