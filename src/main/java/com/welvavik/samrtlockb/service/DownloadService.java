/*
 * Downloads the URL in the intent's data through the system DownloadManager on the IntentService
 * worker thread, then polls until the download ends. The file goes to the app's external Downloads
 * directory and is named after the last URL segment. Polling stops on success, failure, removal or
 * an exception. Only success sends a local broadcast on BROADCAST_ACTION carrying the download id
 * and file name.
 */
package com.welvavik.samrtlockb.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.drarito.IdReader.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadService extends IntentService {
    private String TAG = "DownloadService";
    public static final String BROADCAST_ACTION =
            "com.example.android.threadsample.BROADCAST";

    /**
     * Key for the long download id returned by enqueue, so receivers must read it as a long extra.
     */
    public static final String EXTENDED_DATA_STATUS =
            "com.example.android.threadsample.STATUS";

    public static final String EXTENDED_FILENAME =
            "extended_filename";

    private LocalBroadcastManager mLocalBroadcastManager;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getDataString();

        Logger.i(TAG, url);
        DownloadManager mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request mDownloadRequest = new DownloadManager.Request(Uri.parse(url));

        // With no slash, lastIndexOf gives -1 and the whole URL becomes the name. A URL ending in
        // a slash gives an empty name, which is replaced by SmartLock_B_ plus the current yyyyMMdd
        // date and ".apk".
        int start = url.lastIndexOf("/");
        String filename = url.substring(start + 1);
        if(TextUtils.isEmpty(filename)){
            filename = "SmartLock_B_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".apk";
        }
        mDownloadRequest.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, filename);

        // Allows Wi-Fi or mobile data but not roaming, and shows a system notification while the
        // download runs.
        mDownloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setTitle("下载")
                .setDescription("应用正在下载")
                .setAllowedOverRoaming(false);
        long mTaskId = mDownloadManager.enqueue(mDownloadRequest);

        Intent localIntent = new Intent(BROADCAST_ACTION);

        localIntent.putExtra(EXTENDED_DATA_STATUS, mTaskId);
        localIntent.putExtra(EXTENDED_FILENAME,filename);

        DownloadManager.Query mDownloadQuery = new DownloadManager.Query();
        mDownloadQuery.setFilterById(mTaskId);
        // poll the download until it finishes successfully, fails or is removed (cancelled)
        while (true) {
            try {
                Cursor mDownloadCursor = mDownloadManager.query(mDownloadQuery);
                // A null cursor matches no branch, so the loop just queries again.
                if (mDownloadCursor != null && mDownloadCursor.moveToFirst()) {
                    if (mDownloadCursor.getInt(mDownloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
                        mLocalBroadcastManager.sendBroadcast(localIntent);
                        mDownloadCursor.close();
                        break;
                    }
                    if (mDownloadCursor.getInt(mDownloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                        mDownloadCursor.close();
                        break;
                    }
                } else if (mDownloadCursor != null) {
                    mDownloadCursor.close();
                    break;
                }
                // Reached while the download is still pending, running or paused. The cursor is
                // closed before the next query.
                if (mDownloadCursor!=null){
                    mDownloadCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
