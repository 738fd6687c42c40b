/*
 * Popup view with two rows: an eye-open icon with the ignore text, and an eye-closed icon with the
 * hide text, split by a gray line on a white rounded card with a small triangle pointer. Text
 * widths, icon sizes and dp paddings fix the view's size in onMeasure, which adds two 8 dp gaps of
 * height for the triangle. onDraw places the triangle at the top or bottom edge according to
 * isUnder. A press in the upper half of the card calls the ignore listener, and a press in the
 * lower half calls the hide listener.
 */
package com.brasatia.qiyiplus.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.utils.AppUtils;

public class MyPOPuView extends View {
    // 文字画笔
    private Paint titlePaint;
    // 背景画笔
    private Paint bgPaint;
    // 箭头画笔
    private Paint arrowPaint;
    // 箭头路径
    private Path arrowPath;
    // 忽略文字
    private String ignoreText;
    // 隐藏文字
    private String hideText;
    // 间隔线画笔
    private Paint linePaint;
    // 宽度为测量时候的宽度
    private float measuredWidth;
    // 高度为测量时候的高度
    private float measuredHeight;
    // 睁眼睛的图片
    private Bitmap eyeOnBitmap;
    // 闭眼睛的图片
    private Bitmap eyeOffBitmap;
    // 忽略的内容高度
    private float ignoreTextHeight;
    // 隐藏的内容高度
    private float hideTextHeight;
    // 忽略的内容宽度
    private float ignoreTextWidth;
    // 隐藏的内容宽度
    private float hideTextWidth;

    // 内容的左右边距
    private float paddingLarge;
    // 非常小的间距，与gap不同的是padding小的距离是中间小的间距
    private float paddingSmall;
    // 小的间距
    private float smallGap;
    // 线的宽度
    private float lineWidth;
    // 内容的高度
    private float contentHeight;
    // 内容的宽度
    private float contentWidth;

    /**
     * Called without a null check on a press in the card's upper half, so it must be set before
     * the view can be touched.
     */
    private IgnoreInterListener ignoreInterListener;

    /**
     * Called without a null check on a press in the lower half, so it must likewise be set before
     * any touch.
     */
    private HideInterListener hideInterListener;

    // 是否展示在下方
    private boolean isUnder=false;

    /**
     * y of the last ACTION_DOWN, in view coordinates.
     */
    private float touchY=0;

    public MyPOPuView(Context context) {
        this(context, null);
    }

    public MyPOPuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPOPuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Pixel spacings from dp: 20 dp side margins, 10 dp inner padding, an 8 dp gap for the
        // triangle and a 1 dp divider.
        paddingLarge=AppUtils.Dp2Px(context,20);
        paddingSmall=AppUtils.Dp2Px(context,10);
        smallGap=AppUtils.Dp2Px(context,8);
        lineWidth=AppUtils.Dp2Px(context,1);
        // 初始化文字
        initTexts();
        // 初始化画笔
        initPaints(context);
        // 得到图片
        getBitmap();

    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context) {
        // 文字画笔
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(getResources().getColor(R.color.black));
        titlePaint.setTextSize(getResources().getDimension(R.dimen.text_size_middle));

        // 底色画笔
        bgPaint=new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.white));
        bgPaint.setStyle(Paint.Style.FILL);

        // 箭头画笔
        arrowPaint=new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setColor(getResources().getColor(R.color.white));
        arrowPaint.setStyle(Paint.Style.FILL);

        // 分割线画笔
        linePaint=new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(getResources().getColor(R.color.gray));

        // 忽略文字的大小
        ignoreTextWidth=titlePaint.measureText(ignoreText);
        ignoreTextHeight = titlePaint.getFontMetrics().descent - titlePaint.getFontMetrics().ascent;
        // 隐藏文字的大小
        hideTextWidth=titlePaint.measureText(hideText);
        hideTextHeight = titlePaint.getFontMetrics().descent - titlePaint.getFontMetrics().ascent;

        // 箭头路径
        arrowPath=new Path();
    }

    /**
     * 初始化文字
     */
    private void initTexts() {
        ignoreText="忽略这条动态";
        hideText="隐藏/显示这条动态";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 得到文字宽度较长的宽度值
        float text_lenth_last=Math.max(hideTextWidth,ignoreTextWidth);

        // 内容宽度
        contentWidth=paddingLarge+eyeOnBitmap.getWidth()+paddingSmall*2+text_lenth_last+paddingLarge;

        // 内容高度
        float hei= Math.max(eyeOffBitmap.getHeight(),hideTextHeight);
        // Two rows as tall as the taller of icon and text, two 1 dp lines and 40 dp of padding;
        // with a 24 px icon and 20 px text this gives 10 + 1 + 48 + 20 + 1 + 10 = 90 px.
        contentHeight=paddingSmall+lineWidth+hei*2+paddingSmall*2+lineWidth+paddingSmall;
        // 给测量时赋宽高
        this.measuredWidth=contentWidth;
        this.measuredHeight=contentHeight;
        // Two 8 dp gaps are added below the card height, so the example view is 234 × 106 px.
        setMeasuredDimension((int)measuredWidth,(int)measuredHeight+(int)smallGap+(int)smallGap);

    }


    // 得到测量的高
    public int getHeig(){
        // 内容高度
        int hei= (int)Math.max(eyeOffBitmap.getHeight(),hideTextHeight);
        int contentHeight=(int)(paddingSmall+lineWidth+hei*2+paddingSmall*2+lineWidth+paddingSmall);
        return  contentHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchY=event.getY();
                // 上半部分触摸
                if(touchY>0&&touchY<(measuredHeight/2)){
                    ignoreInterListener.ignoeInter();
                }
                if(touchY>0&&touchY>(measuredHeight/2)){
                    hideInterListener.hideInter();
                }
                break;
        }
        // Only ACTION_DOWN is handled; the superclass result decides whether the rest of the
        // gesture is delivered.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 隐藏部分的顶部坐标
        float hide_top=paddingSmall+eyeOnBitmap.getHeight()+paddingSmall*2;

        // 中间部分的顶部坐标
        float line_top=paddingSmall+eyeOnBitmap.getHeight()+paddingSmall+smallGap;


        // 文字左边点，较长的那个
        float text_left=paddingLarge+eyeOnBitmap.getWidth()+paddingSmall;
        // 文字顶部坐标,较高
        float text_top=paddingSmall+hideTextHeight+smallGap;

        // 隐藏部分文字坐标
        float text_top_hide=ignoreTextHeight+hide_top+smallGap;
        // 内容
        RectF rectF=new RectF(1,smallGap,contentWidth,measuredHeight);
        canvas.drawRoundRect(rectF,20,20, bgPaint);


        // 睁眼睛图
        canvas.drawBitmap(eyeOnBitmap,paddingLarge,paddingSmall+smallGap,titlePaint);
        canvas.drawText(ignoreText,text_left,text_top-hideTextHeight/4,titlePaint);
        canvas.drawLine(paddingLarge,line_top,measuredWidth-paddingLarge,line_top+lineWidth,linePaint);

        // 闭眼睛图
        canvas.drawBitmap(eyeOffBitmap,paddingLarge,smallGap+hide_top,titlePaint);
        canvas.drawText(hideText,text_left,text_top_hide-ignoreTextHeight/4,titlePaint);

        // 如果在下方
        arrowPath.reset();
        // When isUnder is set, the triangle points up out of the top gap; otherwise it points down
        // below the card. Both have their apex 20 dp from the right edge and a 10 dp base, and the
        // downward base overlaps the card by 1 px.
        if(isUnder){
            arrowPath.moveTo(contentWidth-paddingSmall*2,1);
            arrowPath.lineTo(contentWidth-paddingSmall*2-paddingSmall/2,smallGap);
            arrowPath.lineTo(contentWidth-paddingSmall*2+paddingSmall/2,smallGap);
            // 闭合
            arrowPath.close();
        }else{
            arrowPath.moveTo(contentWidth-paddingSmall*2,measuredHeight+smallGap);
            arrowPath.lineTo(contentWidth-paddingSmall*2-paddingSmall/2,measuredHeight-1);
            arrowPath.lineTo(contentWidth-paddingSmall*2+paddingSmall/2,measuredHeight-1);
            // 闭合
            arrowPath.close();
        }

        canvas.drawPath(arrowPath,arrowPaint);
    }
    //得到Bitmap
    private void getBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        eyeOffBitmap =BitmapFactory.decodeResource(getResources(), R.drawable.eye_off, options);
        options.inJustDecodeBounds = true;

        options.inJustDecodeBounds = false;

       eyeOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eye_off, options);


        BitmapFactory.Options options_pros = new BitmapFactory.Options();
        eyeOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eye_on, options);
        options_pros.inJustDecodeBounds = true;

        options_pros.inJustDecodeBounds = false;

        eyeOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eye_on, options);
    }

    public interface IgnoreInterListener{
        void ignoeInter();
    }

    public interface HideInterListener{
        void hideInter();
    }


    public void setIgnoeInter(IgnoreInterListener ignoeInter) {
        this.ignoreInterListener = ignoeInter;
    }

    public void setHideInter(HideInterListener hideInter) {
        this.hideInterListener = hideInter;
    }

    /**
     * Only redraws; the measured size does not depend on the triangle's side.
     */
    public void setIsUnder(boolean isBottom) {
        this.isUnder = isBottom;
        postInvalidate();
    }
}
