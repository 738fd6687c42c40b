/*
 * A ScrollView that tells OnAnimationStartListener about scrolling while the scroll position is
 * within the first 150 dp. It keeps a running offset, divides it by 20, converts it with
 * AppUtils.Px2Dp and passes it negated. The listener must be set before any scroll, because it is
 * called without a null check.
 */
package com.brasatia.qiyiplus.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

import com.brasatia.qiyiplus.utils.AppUtils;

public class MyScrollview extends ScrollView {

    private OnAnimationStartListener animationStartListener;

    private float scrollOffset =0;
    private Context context;

    public void setAphAnimationStart(OnAnimationStartListener aphAnimationStart) {
        this.animationStartListener = aphAnimationStart;
    }

    public MyScrollview(Context context) {
        this(context, null);
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);


        // Adds each scroll delta to the running offset.
        scrollOffset = (t - oldt)+scrollOffset;
        if (t < AppUtils.Dp2Px(context,150.0F) ) {
            // Within the threshold, the running value is replaced by the absolute scroll position,
            // so deltas never pile up there.
            scrollOffset=t;
        }
        if (t < AppUtils.Dp2Px(context,150.0F)){
            // Example: an offset of 200 px becomes 10 before the Px2Dp conversion, and its
            // negation is passed on.
            float offsetDp = AppUtils.Px2Dp(context,(float)(scrollOffset / 20));

            animationStartListener.setAnimationStart(-offsetDp);
            Log.i("lastY",""+-AppUtils.Px2Dp(context,(float) (scrollOffset / 10)));
        }

    }

    public interface OnAnimationStartListener {
        void setAnimationStart(float lastY);
    }
}
