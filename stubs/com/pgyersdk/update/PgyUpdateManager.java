// Stand-in for com.pgyersdk.update.PgyUpdateManager (Pgyer SDK): the Pgyer update service is outside this project, so every check answers that no update is available.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {
    private static boolean isForced;
    private static UpdateManagerListener registered;

    public static void setIsForced(boolean forced) {
        isForced = forced;
    }

    public static void register(Activity activity, UpdateManagerListener listener) {
        registered = listener;
        // Synchronous, unlike the SDK's online check.
        listener.onNoUpdateAvailable();
    }

    /** The listener registered last, so a test can tell it that an update is available. */
    public static UpdateManagerListener registeredListener() {
        return registered;
    }
}
