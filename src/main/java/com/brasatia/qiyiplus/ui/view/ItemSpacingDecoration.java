/*
 * Reports a fixed offset after every RecyclerView item, below for vertical lists and to the right
 * otherwise, so the last item gets the gap too.
 */
package com.brasatia.qiyiplus.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目间距：竖向列表加在条目下方，横向列表加在条目右侧（单位 px）
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int padding;

    public ItemSpacingDecoration(Context context, int orientation, int padding) {
        this.orientation = orientation;
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any value other than LinearLayoutManager.VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, padding);
        } else {
            outRect.set(0, 0, padding, 0);
        }
    }
}
