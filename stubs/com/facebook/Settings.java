package com.facebook;

/** Stand-in for the Facebook SDK's settings: only the application id. */
public final class Settings {
    private static String applicationId;

    public static void setApplicationId(String applicationId) {
        Settings.applicationId = applicationId;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
