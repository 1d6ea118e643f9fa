// Stand-in for com.pgyersdk.update.UpdateManagerListener (Pgyer SDK): update callbacks, the download of a new version and the parsing of its description.
package com.pgyersdk.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static void startDownloadTask(Activity activity, String downloadURL) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadURL));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /** Reads {"data": {"releaseNote": ..., "downloadURL": ...}}. */
    public static AppBean getAppBeanFromString(String result) {
        try {
            JSONObject data = new JSONObject(result).getJSONObject("data");
            return new AppBean(data.optString("releaseNote"), data.optString("downloadURL"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not an update description: " + result, e);
        }
    }
}
