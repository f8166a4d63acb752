package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.Settings;

/**
 * Stand-in for the Facebook SDK's share dialog. With no Facebook app here, presenting it opens
 * Facebook's web share page for the link and the application id set in Settings.
 */
public class FacebookDialog {
    private final Activity activity;
    private final String link;

    private FacebookDialog(Activity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

    public PendingCall present() {
        PendingCall call = new PendingCall();
        Uri page = Uri.parse("https://www.facebook.com/dialog/share").buildUpon()
                .appendQueryParameter("app_id", Settings.getApplicationId())
                .appendQueryParameter("href", link).build();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, page), call.getRequestCode());
        return call;
    }

    public static class PendingCall {
        public int getRequestCode() {
            return 0xface;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private String link;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, link);
        }
    }
}
