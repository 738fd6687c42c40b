/*
 * Draws one text centred in the view with a white, anti-aliased paint sized 60dp; setmDefaultText
 * stores the text and invalidates so onDraw repaints.
 */
package com.brasatia.qiyiplus.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brasatia.qiyiplus.utils.AppUtils;

/**
 * 信用分解读页顶部：居中显示分数文字（白色大字）
 */
public class SesameCreditView extends View {

    private Paint textPaint;
    private String mDefaultText = "";

    public SesameCreditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AppUtils.Dp2Px(context, 60));
    }

    public void setmDefaultText(String text) {
        this.mDefaultText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null text draws nothing, and the default empty string draws nothing visible.
        if (mDefaultText == null) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the glyphs vertically: ascent is negative and descent positive, so with ascent
        // -56 and descent 15 in a 200px view the baseline is 100 - (-41 / 2) = 120.5.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(mDefaultText, getWidth() / 2f, baseline, textPaint);
    }
}
