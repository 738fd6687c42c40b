/*
 * Inflates a title bar into itself and keeps its title, back icon, right icon, unread dot and
 * divider; each setHead variant sets a combination of them. Most variants wire the back icon
 * through showBackFinishing, which finishes the given Activity, while setHeadWrbView hands the
 * click to the Activity. The bar starts white and only the setHeadWithLeftBack variants make it
 * transparent; anything a variant does not touch keeps the layout's state.
 */
package com.brasatia.qiyiplus.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasatia.qiyiplus.R;

/**
 * 标题栏：左侧返回、居中标题、右侧消息图标（id image_right，可带未读红点）、底部分隔线。
 * 默认白底深色字；带自定义返回图标的样式为透明底。
 */
public class TitleView extends RelativeLayout {

    private TextView titleText;
    private ImageView backImage;
    private ImageView rightImage;
    private View dotView;
    private View lineView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title, this);
        titleText = (TextView) findViewById(R.id.view_title_text);
        backImage = (ImageView) findViewById(R.id.view_title_back);
        rightImage = (ImageView) findViewById(R.id.image_right);
        dotView = findViewById(R.id.view_title_dot);
        lineView = findViewById(R.id.view_title_line);
        // Set after inflation, so it overrides any background given in XML.
        setBackgroundColor(Color.WHITE);
    }

    /**
     * 只有标题，没有返回
     */
    public void setNoLeftReturnHead(String title) {
        titleText.setText(title);
        backImage.setVisibility(View.GONE);
    }

    /**
     * 返回（关闭页面）+ 标题
     */
    public void setHead(final Activity activity, String title) {
        titleText.setText(title);
        showBackFinishing(activity);
    }

    /**
     * 透明底，指定返回图标和标题颜色
     */
    public void setHeadWithLeftBack(Activity activity, String title, int titleColor, int backDrawableRes) {
        setHeadWithLeftBack(activity, title, backDrawableRes);
        titleText.setTextColor(titleColor);
    }

    /**
     * 透明底，指定返回图标
     */
    public void setHeadWithLeftBack(Activity activity, String title, int backDrawableRes) {
        // No method here sets white again, so a later plain setHead keeps the bar transparent.
        setBackgroundColor(Color.TRANSPARENT);
        titleText.setText(title);
        backImage.setImageResource(backDrawableRes);
        showBackFinishing(activity);
    }

    /**
     * 返回 + 标题 + 底线 + 右侧消息图标（有未读红点），图标点击交给 listener（id image_right）
     */
    public void setHeadHasBackLineHasRightImageNotes(Activity activity, String title, View.OnClickListener listener) {
        setHeadHasBackLineHasRightImage(activity, title, listener);
        // The shared setup leaves the dot alone, so each caller decides its visibility afterwards.
        dotView.setVisibility(View.VISIBLE);
    }

    /**
     * 同上，没有未读红点
     */
    public void setHeadHasBackLineHasRightImageNotesGone(Activity activity, String title, View.OnClickListener listener) {
        setHeadHasBackLineHasRightImage(activity, title, listener);
        dotView.setVisibility(View.GONE);
    }

    /**
     * Shows the divider and right icon; no method here hides them again, so they stay for the life
     * of the view.
     */
    private void setHeadHasBackLineHasRightImage(Activity activity, String title, View.OnClickListener listener) {
        titleText.setText(title);
        showBackFinishing(activity);
        lineView.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(listener);
    }

    /**
     * 返回（关闭页面）+ 标题
     */
    public void setHeadTexttRight(Activity activity, String title) {
        setHead(activity, title);
    }

    /**
     * 返回 + 标题；页面关闭时带回 resultCode（用户中心传 1，个人信息页收到 1 后刷新）
     */
    public void setHeadTexttRight(Activity activity, String title, int resultCode) {
        setHead(activity, title);
        // setResult only records the code; it reaches the caller when the Activity finishes, for
        // example from the back icon wired by setHead.
        activity.setResult(resultCode);
    }

    /**
     * 网页标题：返回交给页面自己的 OnClickListener（先网页后退，再关闭）
     */
    public void setHeadWrbView(Activity activity, String title) {
        titleText.setText(title);
        backImage.setVisibility(View.VISIBLE);
        // The Activity must implement View.OnClickListener, otherwise this cast throws
        // ClassCastException.
        backImage.setOnClickListener((View.OnClickListener) activity);
    }

    private void showBackFinishing(final Activity activity) {
        backImage.setVisibility(View.VISIBLE);
        // Replaces any earlier listener on the back icon.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
