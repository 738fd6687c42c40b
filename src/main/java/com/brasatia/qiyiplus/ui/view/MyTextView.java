/*
 * Draws up to three horizontally centered texts: a boxed link text on the line at one third of the
 * height, an amount near two thirds of the height, and a label one amount line above it. Each text
 * is skipped while its string is empty. The setters store the strings, the box's corner radii or
 * larger text sizes, then request a redraw. onMeasure records the size that every position in
 * onDraw is derived from.
 */
package com.brasatia.qiyiplus.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MyTextView extends View {
    // 画字和框的画笔
    private Paint knownMorePaint;
    // 剩余额度的画笔
    private Paint aplayPaint;
    // 容纳金额的画笔
    private Paint amountPaint;
    // 画边框的画笔
    private Paint strokePaint;
    // 了解更多的文字
    private String knownMoreText="";
    // 额度文字
    private String aplayText="";
    // 容纳金额

    private String amountAvailable="";
    // 宽高
    private float viewWidth=0;
    private float viewHeight=0;
    // 额度文字的宽度
    private float knownMoreTextWidth=0;
    private float aplayTextWidth=0;
    private float amountTextWidth=0;
    private float amountTextHeight=0;
    private Context context;
    // 圆角 x,y的大小
    private float knownMoreRx=0;
    private float knownMoreRy=0;
    private int count=0;
    private List<Float> values=new ArrayList<>();

    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        // 初始化画笔
        initPaints(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取view高宽
        viewWidth=getMeasuredWidth();
        // Before the first measure these are 0, so everything would be drawn around the top-left
        // corner.
        viewHeight=getMeasuredHeight();
    }

    /**
     * 初始化画笔
     * @param context 用于换算字体大小
     */
    private void initPaints(Context context) {
        amountPaint=new Paint();
        amountPaint.setAntiAlias(true);
        amountPaint.setColor(getResources().getColor(R.color.white));
        amountPaint.setTextSize(AppUtils.sp2px(context,30));

        knownMorePaint=new Paint();
        knownMorePaint.setAntiAlias(true);
        knownMorePaint.setColor(getResources().getColor(R.color.white));
        knownMorePaint.setTextSize(AppUtils.sp2px(context,15));

        aplayPaint=new Paint();
        aplayPaint.setAntiAlias(true);
        aplayPaint.setColor(getResources().getColor(R.color.white));
        aplayPaint.setTextSize(AppUtils.sp2px(context,15));


        strokePaint=new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画了解更多 带框的字
        if(!TextUtils.isEmpty(knownMoreText)){
            // The box reaches width/1.5 + 10 px on each side of the center. For example, a 90 px
            // text gives 70 px each side: a 140 px box, 25 px clear of the text. Vertically it
            // spans textHeight/1.3 above and below the one-third line.
            knownMoreTextWidth=knownMorePaint.measureText(knownMoreText);
            Paint.FontMetrics fontMetric1=knownMorePaint.getFontMetrics();
            float known_more_height=fontMetric1.descent - fontMetric1.ascent;
            float textHeight=fontMetric1.descent - fontMetric1.ascent;

            RectF rectF=new RectF(viewWidth/2-(float)knownMoreTextWidth/(float)1.5-10,viewHeight/3- (float)textHeight/ (float)1.3,(float)viewWidth/(float)2+(float)knownMoreTextWidth/(float)1.5+10,viewHeight/3+ (float)textHeight/ (float)1.3);
            // The baseline sits a quarter text height below the line, which roughly centers the
            // glyphs on it.
            canvas.drawText(knownMoreText,viewWidth/2-knownMoreTextWidth/2,viewHeight/3+known_more_height/4,knownMorePaint);
            canvas.drawRoundRect(rectF,knownMoreRx,knownMoreRy,strokePaint);

        }
        // 画容纳金额
        if(!TextUtils.isEmpty(amountAvailable)){
            // Stored in a field because the label uses it. While the amount is empty, it keeps its
            // last value (0 at first), so the label then sits on the amount's line.
            amountTextWidth=amountPaint.measureText(amountAvailable);
            Paint.FontMetrics fontMetric=amountPaint.getFontMetrics();
            amountTextHeight=fontMetric.descent - fontMetric.ascent;
            canvas.drawText(amountAvailable,viewWidth/2-amountTextWidth/2,(float)viewHeight/(float)1.5+amountTextHeight/4,amountPaint);
        }
        // 画可用额度文字
        if(!TextUtils.isEmpty(aplayText)){
            aplayTextWidth=aplayPaint.measureText(aplayText);
            Paint.FontMetrics fontMetric2=aplayPaint.getFontMetrics();
            float aplay_text_height=fontMetric2.descent - fontMetric2.ascent;
            canvas.drawText(aplayText,viewWidth/2-aplayTextWidth/2,(float)viewHeight/(float)1.5+aplay_text_height/4-amountTextHeight,aplayPaint);
        }
    }

    /**
     *
     * @param aplay_text 可用额度文字
     * @param amount_available 容纳的金额
     */
    public void setAmountAvailable(String aplay_text,String amount_available){

        this.aplayText=aplay_text;
        this.amountAvailable=amount_available;
        postInvalidate();
    }


    /**
     *
     * @param known_more 了解更多文字
     * @param x 框圆角x半径
     * @param y 框圆角y半径
     */
    public void setKnownMore(String known_more,float x,float y){
        this.knownMoreRx=x;
        this.knownMoreRy=y;
        this.knownMoreText=known_more;
        postInvalidate();
    }

    /**放大容纳金额
     *
     * @param scale_size 放大的字号
     */
    public void setAmountAvailableScale(float scale_size){
        amountPaint.setTextSize(AppUtils.sp2px(context,30+(float)(scale_size*30/15)));
        aplayPaint.setTextSize(AppUtils.sp2px(context,15+scale_size));
        postInvalidate();
    }

    /**放大了解更多
     *
     * @param scale_size 放大的字号
     */
    public void setKnownMoreScale(float scale_size){
        knownMorePaint.setTextSize(AppUtils.sp2px(context,15+scale_size));
        postInvalidate();
    }


}
