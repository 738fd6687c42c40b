/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal, not served by any registry): shows a local
 * path or a url on a view, handing the loading to universal-image-loader.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FinalBitmap {
    private final Context context;

    private FinalBitmap(Context context) {
        this.context = context;
    }

    /**
     * Makes a new object on each call, where afinal hands back one shared instance.
     */
    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(final View view, String uri) {
        if (uri == null) return;
        String url = uri.contains("://") ? uri : "file://" + uri;
        if (view instanceof ImageView) {
            ImageLoader.getInstance().displayImage(url, (ImageView) view);
        } else {
            ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View target, Bitmap bitmap) {
                    view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                }
            });
        }
    }
}
