// Stand-in for com.pgyersdk.update.PgyUpdateManager (Pgyer SDK): the Pgyer update service is outside this project, so every check answers that no update is available.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {
    private static boolean isForced;

    public static void setIsForced(boolean forced) {
        isForced = forced;
    }

    public static void register(Activity activity, UpdateManagerListener listener) {
        listener.onNoUpdateAvailable();
    }
}
