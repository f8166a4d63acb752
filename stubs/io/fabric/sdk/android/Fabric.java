package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for Fabric, the host of crash-reporting kits: no reporting service can be had here. */
public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        // The kits are ignored here; Fabric would start each one.
        return new Fabric();
    }
}
