package com.brasatia.qiyifinance;

import android.app.Application;
import android.os.Environment;

import com.brasatia.qiyifinance.callback.ImageUtils;
import com.brasatia.qiyifinance.utils.ImageLoaderUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so it stays null until the Application has been created.
     */
    private static String storeFilePath;

    public static String getStoreFilePath() {
        return storeFilePath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        storeFilePath = buildStoreFilePath();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10000L, TimeUnit.SECONDS)
                .addInterceptor(new LoggerInterceptor("TAG"))
                .build();
        // Requests made through OkHttpUtils after this point use this shared client, its timeouts
        // and its logging interceptor.
        OkHttpUtils.initClient(okHttpClient);

        // 初始化ImageLoader
        ImageLoaderUtils.initConfiguration(this.getApplicationContext());
        // The image directory is created at startup so that later image writes can rely on it
        // existing.
        File f2pfile = new File(ImageUtils.imageDirectory);
        if (!f2pfile.exists()) {
            f2pfile.mkdirs();
        }
    }

    /**
     * Returns "<external storage>/Android/data/<package name>/" with a trailing separator, so
     * callers can append a file name directly. The directory is created only when storage is
     * mounted, but the path is returned either way.
     */
    private String buildStoreFilePath() {
        String path = Environment.getExternalStorageDirectory().getPath() + File
                .separatorChar + "Android" + File.separatorChar + "data"
                + File.separatorChar + getPackageName() + File
                .separatorChar;
        File dir = new File(path);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !dir
                .exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
