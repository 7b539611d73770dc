package com.peldatix.team.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * App upgrade: downloads the new APK.
 */
public class UpdateDialog {

    /**
     * Starts the download through DownloadManager, with a notification that stays when it completes.
     */
    public static void goToDownload(Context context, String downloadUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Returns at once, and the download id is dropped, so nothing here follows progress or
        // failure.
        manager.enqueue(request);
    }
}
