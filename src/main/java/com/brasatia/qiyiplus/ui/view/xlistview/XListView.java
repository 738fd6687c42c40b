/*
 * Adds one hint view as header and one as footer in the constructor, each wrapped in a
 * LinearLayout and marked not selectable; both start hidden and are shown or hidden by
 * setPullRefreshEnable and setPullLoadEnable.
 */
package com.brasatia.qiyiplus.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasatia.qiyiplus.utils.AppUtils;

/**
 * 列表：固定一个表头（下拉刷新提示，不可点击），所以条目点击的 position 要减 1；
 * 表尾为加载更多提示。两者默认隐藏，由 setPullRefreshEnable / setPullLoadEnable 显示。
 */
public class XListView extends ListView {

    private TextView headerHint;
    private TextView footerHint;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = AppUtils.Dp2Px(context, 10);
        headerHint = new TextView(context);
        headerHint.setGravity(Gravity.CENTER);
        headerHint.setPadding(0, padding, 0, padding);
        headerHint.setText("下拉刷新");
        headerHint.setVisibility(View.GONE);
        // Added in the constructor, before any setAdapter, which older ListView versions require
        // for header views; the false flag keeps the header from being selectable or clickable.
        addHeaderView(wrap(context, headerHint), null, false);
        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        footerHint.setPadding(0, padding, 0, padding);
        footerHint.setText("加载更多");
        footerHint.setVisibility(View.GONE);
        // The footer sits after every item, so with n items it is at position n + 1.
        addFooterView(wrap(context, footerHint), null, false);
    }

    /**
     * 隐藏的提示放在容器里，容器高度随之为 0（列表不会收起自身隐藏的表头表尾）
     */
    private static View wrap(Context context, View hint) {
        LinearLayout container = new LinearLayout(context);
        // Full width so the centred text spans the list.
        container.addView(hint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return container;
    }

    public void setPullRefreshEnable(boolean enable) {
        headerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
