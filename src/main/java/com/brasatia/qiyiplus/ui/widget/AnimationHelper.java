/*
 * Builds a translate and a scale animation into shared static fields and plays them together on a
 * view. setTranslateAttribute and setScaleAttribute must both run before startAnim; if either
 * animation is missing, startAnim only shows a long toast. initAnimations clears all three fields,
 * so after it both setters are needed again. Because the state is static, every caller shares the
 * last configured pair.
 */
package com.brasatia.qiyiplus.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.brasatia.qiyiplus.utils.ToastHelper;

public class AnimationHelper {

    private static TranslateAnimation translateAnimation;

    private static ScaleAnimation scaleAnimation;

    private static AnimationSet animationSet;

    public static void setTranslateAttribute(float fromX, float toX,
                                             float fromY, float toY, long translateDuration){
        // Each call replaces the previous translate animation; the linear interpolator gives
        // constant speed.
        translateAnimation =new TranslateAnimation(fromX,toX,fromY,toY);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(translateDuration);
    }

    public static void setScaleAttribute(float fromX, float toX,
                                             float fromY, float toY, long scaleDuration){
        scaleAnimation =new ScaleAnimation(fromX,toX,fromY,toY);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setDuration(scaleDuration);
    }

    public static void startAnim(Context mContext,View mView){
        if (translateAnimation != null && scaleAnimation != null) {
            // false lets each child keep its own linear interpolator instead of sharing one set on
            // the set.
            animationSet = new AnimationSet(false);
            animationSet.setFillAfter(true);
            // AnimationSet pushes duration down to its children, so both parts run for 500 ms
            // whatever durations the setters received.
            animationSet.setDuration(500);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(scaleAnimation);
            mView.startAnimation(animationSet);
        } else
            ToastHelper.startLongToast("没有实例化动画对象", mContext);
    }

    public static void initAnimations(){
        if (translateAnimation != null || scaleAnimation !=null || animationSet!=null) {
            translateAnimation = null;
            scaleAnimation = null;
            animationSet = null;
        }
    }

}
