package me.tx.speeddev.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands the download to the system DownloadManager, so it goes on after the activity finishes.
 */
public class Downloader {
    /**
     * mimeOrFileName is a MIME type when it holds "/", a file name when not empty; otherwise the
     * file is named after the url's last segment.
     */
    public boolean downloadFile(String url, Activity activity, String mimeOrFileName) {
        try {
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();
            DownloadManager.Request request = new DownloadManager.Request(uri);
            if (mimeOrFileName.contains("/")) {
                request.setMimeType(mimeOrFileName);
            } else if (!mimeOrFileName.isEmpty()) {
                fileName = mimeOrFileName;
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
