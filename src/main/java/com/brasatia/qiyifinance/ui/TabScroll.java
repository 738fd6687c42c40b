/*
 * Draws a single filled rectangle one tab wide as a sliding tab indicator, with its left edge at
 * (position + positionOffset) × itemLen. scroll stores both values and redraws. itemLen starts at
 * 0, so the bar has no width until setItemLen is called.
 */
package com.brasatia.qiyifinance.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义上面tab的移动位置
 */

public class TabScroll extends View {

    //每一个tab的长度
    private int itemLen = 0;
    //移动到哪一个位置
    private int position = 0;
    //移动的偏移比例
    private float positionOffset = 0;
    private Paint paint;


    public TabScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new Paint draws opaque black until setPaintColor changes it.
        paint = new Paint();
    }

    /**
     * No redraw is triggered here; the new width shows on the next draw, such as the one scroll
     * requests.
     */
    public void setItemLen(int itemLen) {
        this.itemLen = itemLen;
    }

    public void scroll(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: position 1, positionOffset 0.5 and itemLen 120 give a bar from x 180 to 300.
        float left = (position + positionOffset) * itemLen;
        canvas.drawRect(left, 0, left + itemLen, this.getBottom(), paint);
        super.onDraw(canvas);
    }

    public void setPaintColor(int paintColor) {
        paint.setColor(paintColor);
    }
}
