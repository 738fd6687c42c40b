/*
 * Application startup that records the external storage path, installs one shared OkHttp client
 * for OkHttpUtils and prepares the image directory. onCreate computes storeFilePath first, because
 * the image directory set on ImageUtils is built from it. Other classes read the path through the
 * static getter.
 */
package com.brasatia.qiyifinance;

import android.app.Application;
import android.os.Environment;

import com.brasatia.qiyifinance.callback.ImageUtils;
import com.brasatia.qiyifinance.utils.ImageLoaderUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    /**
     * Set in onCreate and null until then, so getStoreFilePath cannot be relied on before the
     * Application has been created.
     */
    private static String storeFilePath;

    public static String getStoreFilePath() {
        return storeFilePath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        storeFilePath = buildStoreFilePath();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor("TAG"));
        // The setting "qiyiplus.server" (e.g. http://127.0.0.1:8080) sends every request to that
        // server, path and query kept; unset, requests go where the code says.
        final HttpUrl server = HttpUrl.parse(System.getProperty("qiyiplus.server", ""));
        // HttpUrl.parse returns null for the empty default or for any malformed value, and then no
        // rewrite interceptor is added.
        if (server != null) {
            // Added after the logging interceptor, so the logger sees each request before its
            // scheme, host and port are replaced.
            clientBuilder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(server.scheme())
                            .host(server.host()).port(server.port()).build()).build()));
        }
        OkHttpClient okHttpClient = clientBuilder.build();
        OkHttpUtils.initClient(okHttpClient);

        // 初始化ImageLoader
        ImageLoaderUtils.initConfiguration(this.getApplicationContext());
        // The image directory lies under the app's storage path and is created at startup so that
        // later image writes can rely on it existing.
        ImageUtils.imageDirectory = storeFilePath + "image" + File.separator;
        File imageDir = new File(ImageUtils.imageDirectory);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
    }

    /**
     * Builds <external storage>/Android/data/<package>/ with a trailing separator, so callers can
     * append a name directly, as onCreate does with "image". The directory is created only when
     * storage is mounted, but the path is returned either way.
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
