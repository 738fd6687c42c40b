/*
 * A focusable popup (the true argument) with a background set and outside touch enabled, which
 * together let outside taps and the back key dismiss it.
 */
package com.brasatia.qiyiplus.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口：默认铺满屏宽（如底部拍照菜单），setStype() 后按内容大小（如动态卡片的小菜单）；
 * 点击外部或返回键关闭
 */
public class DynamicPopupWindow extends PopupWindow {

    public DynamicPopupWindow(Activity activity, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * 宽度按内容
     */
    public void setStype() {
        // A width change applies the next time the popup is shown, so call this before showing.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
