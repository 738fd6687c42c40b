/*
 * Downloads an APK through the system DownloadManager into a fixed file under the public Downloads
 * folder and keeps the download id in SpUtils under apkDownloadId. execute removes the previously
 * stored download, empties the target folder, enqueues a new request and stores its id.
 * isDownloading reads the same key to tell whether that download is still pending, running or
 * paused. queryDownloadStatus is the shared helper that looks up the status of one id.
 */
package com.brasatia.qiyiplus.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.brasatia.qiyifinance.utils.SpUtils;

import java.io.File;

public class ApkDownloader {
    private Context context;
    private String url;
    private String notificationTitle;
    private String notificationDescription;
    /**
     * System download service, looked up once in the constructor.
     */
    private DownloadManager downloadManager;

    public ApkDownloader(Context context, String url, String notificationTitle, String notificationDescription) {
        this.context = context;
        this.url = url;
        this.notificationTitle = notificationTitle;
        this.notificationDescription = notificationDescription;
        downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
    }

    /**
     * Returns the COLUMN_STATUS value of the download with this id, or -1 when the query gives a
     * null cursor or no row. The cursor is closed in finally even if reading throws.
     */
    public static int queryDownloadStatus(DownloadManager downloadManager, long downloadId) {
        int result = -1;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                result = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * 上次的下载（apkDownloadId）是否还未完成：等待、下载中或暂停。完成、失败或已不存在时可以重新下载。
     */
    public static boolean isDownloading(Context context) {
        // The -1L default means no download id has been stored.
        long id = (Long) SpUtils.get(context, "apkDownloadId", -1L);
        if (id == -1) {
            return false;
        }
        int status = queryDownloadStatus((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE), id);
        return status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED;
    }

    /**
     * Each call replaces the earlier download: its stored id is removed from DownloadManager and
     * from preferences before the new one is enqueued.
     */
    public void execute() {
        //--- 先删除之前创建的任务
        long id = (Long) SpUtils.get(context, "apkDownloadId", -1L);
        if (id != -1) {
            downloadManager.remove(id);
            SpUtils.remove(context, "apkDownloadId");
        }
        //--- 设置下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //--- 设置下载通知标题、描述
        request.setTitle(notificationTitle);
        request.setDescription(notificationDescription);
        //--- 设置允许使用网络类型，这里是移动网络和WIFI都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //--- 下载时及下载完成后，通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //--- 只显示当次下载软件
        request.setVisibleInDownloadsUi(false);
        //--- 设置安装文件下载路径
        File destinationFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "qiyiplus");
        // An existing folder is emptied so no older file stays at the target path; a missing
        // folder is created along with its parents.
        if (destinationFolder.exists() && destinationFolder.isDirectory()) {
            clearDirectory(destinationFolder);
        } else {
            destinationFolder.mkdirs();
        }
        // The destination is Downloads/qiyiplus/qiyiplus.apk, inside the folder prepared above.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "qiyiplus/qiyiplus.apk");
        //--- 设置文件类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's file extension, so a URL ending in .apk uses the
        // platform mapping for apk. A URL with no extension can give null here.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        // enqueue returns the new download id; saving it lets later calls to execute or
        // isDownloading find this download.
        SpUtils.put(context, "apkDownloadId", downloadManager.enqueue(request));
    }

    /**
     * Deletes everything inside directory, emptying subfolders first because File.delete does not
     * remove a non-empty folder.
     */
    private void clearDirectory(File directory)
    {
        File[] files = directory.listFiles();

        // listFiles gives null for a plain file or an unreadable folder, so such calls return at
        // once. This makes the recursive call on a plain file in the else branch do nothing.
        if (files == null)
        {
            return;
        }

        for(File file : files)
        {
            if (file.isDirectory())
            {
                clearDirectory(file);

                try
                {
                    file.delete();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (file.exists())
            {
                clearDirectory(file);

                try
                {
                    file.delete();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
