/*
 * Draws an animated arc gauge around a ring image: a gray track of fixed sweep, a colored arc and
 * a rotated pointer that grow with progress, a title with short side rules above it, and a large
 * score, a credit text and a caption inside the ring. setProgress stores the texts and the target,
 * resets progress to 0 and starts a background thread that adds 1 every 50 ms and posts a redraw
 * after each step. onDraw turns progress into the arc's sweep, the pointer's position and the
 * score text. A generation counter, read and written under this object's lock, makes a newer
 * setProgress call stop any earlier counting thread. onMeasure must run before drawing, because it
 * sets the width, height and center that the layout reads.
 */
package com.brasatia.qiyiplus.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.utils.AppUtils;

public class MyCircleProgress extends View {


    private float viewWidth=0;
    private float viewHeight=0;
    // 画图片的画笔
    private Paint trackPaint;
    // 画弧默认第一个颜色
    private int arcColor;
    // 画弧画笔
    private Paint arcPaint;
    // 进度条颜色
    private int trackColor;
    // 文字画笔
    private Paint textPaint;
    // 文字颜色
    private int textColor;
    // 文字大小
    private int textSize;
    // 线画笔
    private Paint linePaint;
    // 圆弧宽度
    private int strokeWidth;
    // view中心X轴坐标
    private int centerX;
    // 圆弧半径
    private int radius;
    // 中间文字值
    private String fraction="";
    // 最大值
    private int max=100;
    int maxSize=0;
    private Shader shader;
    private PathEffect pathEffect;
    /**
     * Animated value that onDraw reads as a percentage of the sweep; only setProgress (which
     * resets it to 0) and the counting thread (which adds 1 per step) write it.
     */
    private float progress;
    private PathMeasure pathMeasure;
    // 中间进度值
    private float currentDistance;
    private Bitmap progressBitmap,pointerBitmap;
    private String time="";
    private String title="";
    private String credit="";
    // 灰色的区域
    private Paint grayArcPaint;
    private Paint bgArcPaint;
    private int [] gradientColors;
    /**
     * Last target passed to setProgress; onDraw uses it to size the measure path.
     */
    private float targetPosition;
    private Path measurePath;
    private Path progressPath;
    private Path titleLinePath;
    private Path bgPath;
    private int startAngle;
    private int sweepAngle;
    private Context context;
    // 计数线程的代数，新的计数开始后旧线程停止
    private int countGeneration;

    public MyCircleProgress(Context context) {
        this(context, null);
    }

    public MyCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        // Android angles run clockwise from the positive x axis, so the arc starts at 156° on the
        // lower left and sweeps 228° through the top to 24° on the lower right, leaving a 132°
        // opening at the bottom.
        startAngle=156;
        sweepAngle=228;
        // Stops of the progress arc's linear gradient; they are spread evenly because onDraw
        // passes no positions.
        gradientColors=new int[6];
        gradientColors[0]=getResources().getColor(R.color.integral_arc_color_gray_dark);
        gradientColors[1]=getResources().getColor(R.color.integral_arc_color_gray_midle);
        gradientColors[2]=getResources().getColor(R.color.integral_arc_color_gray_white);
        gradientColors[3]=getResources().getColor(R.color.integral_arc_color_gray_whi);
        gradientColors[4]=getResources().getColor(R.color.integral_arc_color_gray_whi);
        gradientColors[5]=getResources().getColor(R.color.white);
        //获取自定义属性和默认值
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.progress_style);
        // Dimensions come back in pixels; without the attributes, the stroke width and the text
        // size fall back to 10 px.
        strokeWidth = (int)array.getDimension(R.styleable.progress_style_strokeWidth,10);
        textSize = (int)array.getDimension(R.styleable.progress_style_textSize,10);
        arcColor = array.getColor(R.styleable.progress_style_arcColor,getResources().getColor(R.color.white));
        trackColor = array.getColor(R.styleable.progress_style_trackColor,getResources().getColor(R.color.white));
        textColor = array.getColor(R.styleable.progress_style_textColor,getResources().getColor(R.color.black));

        //初始化画笔
        initPaints();
        array.recycle();
    }


    private void initPaints() {
        pathMeasure=new PathMeasure();
        //初始化圆弧的画笔,设置抗锯齿，宽度，颜色，样式


        shader = new LinearGradient(0,0,getWidth(),getHeight(),new int[]{Color.RED,Color.GREEN,Color.BLUE},null, Shader.TileMode.CLAMP);
        // Rounds the corners of paths stroked by arcPaint, which also uses round caps, so the ends
        // of the arc are rounded.
        pathEffect = new CornerPathEffect(10);

        // Passed to drawBitmap for the ring image in onDraw.
        trackPaint = new Paint();
        // 3.2设置弧线的画笔的属性
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);

        //初始化第一条弧线的画笔,设置画笔宽度，颜色，样式
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(arcColor);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setPathEffect(pathEffect);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);

        // 6.0设置分割线的画笔的属性
        linePaint=new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(textColor);
        linePaint.setStrokeWidth(AppUtils.Dp2Px(context, 1));
        linePaint.setStyle(Paint.Style.STROKE);

        //初始化灰色部分画笔,设置画笔宽度，颜色，样式
        grayArcPaint = new Paint();
        grayArcPaint.setAntiAlias(true);
        grayArcPaint.setColor(getResources().getColor(R.color.integral_arc_color_gray));
        grayArcPaint.setStrokeWidth(5);
        grayArcPaint.setStyle(Paint.Style.STROKE);
        grayArcPaint.setStrokeCap(Paint.Cap.ROUND);
        grayArcPaint.setStrokeJoin(Paint.Join.ROUND);

        //7.背景弧画笔
        bgArcPaint = new Paint();
        bgArcPaint.setAntiAlias(true);
        bgArcPaint.setColor(getResources().getColor(R.color.color_bg_gray));
        bgArcPaint.setStrokeWidth(5);
        bgArcPaint.setStyle(Paint.Style.STROKE);
        bgArcPaint.setStrokeCap(Paint.Cap.ROUND);
        bgArcPaint.setStrokeJoin(Paint.Join.ROUND);

        // 5.设置文字画笔的属性
        textPaint=new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);


        titleLinePath=new Path();

        bgPath=new Path();

        measurePath=new Path();



    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取view的宽高
        int withMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mesuWith = MeasureSpec.getSize(widthMeasureSpec);
        int mesuHeight=MeasureSpec.getSize(heightMeasureSpec);

        //根据view的宽高模式来设置view的宽高
        switch(withMode){
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                break;
            default:
                break;
        }
        //获取view高宽
        viewWidth=getMeasuredWidth();
        viewHeight=getMeasuredHeight();

        //确定中心点坐标，半径
        this.centerX = (int) viewWidth / 2;
        this.radius = centerX - strokeWidth;

        //设置view宽高
        setMeasuredDimension(mesuWith, mesuHeight);
}

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //显示分数
        fraction=""+(int)progress;
        progressPath=new Path();

        // Decodes both images on every draw; their sizes position everything below.
        getBitmap();
        //画文字
        textPaint.setTextSize(textSize);
        float title_lenth=textPaint.measureText(title);
        Paint.FontMetrics font=textPaint.getFontMetrics();
        float title_height = font.descent - font.ascent;
        // The title is centered horizontally, and its baseline sits two title heights above the
        // line at a quarter of the view height.
        canvas.drawText(title,viewWidth/2-title_lenth/2,viewHeight/4-2*title_height,textPaint);
        //画文字的线
        if(!TextUtils.isEmpty(title)){
            titleLinePath.reset();
            // Two 50 px rules, a quarter title height above the baseline and 30 px clear of each
            // side of the text. For example, a 100 px title in a 400 px view spans 150–250, so the
            // rules run from 70 to 120 and from 280 to 330.
            titleLinePath.moveTo(viewWidth/2-title_lenth/2-80,viewHeight/4-2*title_height-title_height/4);
            titleLinePath.lineTo(viewWidth/2-title_lenth/2-30,viewHeight/4-2*title_height-title_height/4);
            titleLinePath.moveTo(viewWidth/2+title_lenth/2+30,viewHeight/4-2*title_height-title_height/4);
            titleLinePath.lineTo(viewWidth/2+title_lenth/2+80,viewHeight/4-2*title_height-title_height/4);
            canvas.drawPath(titleLinePath,linePaint);

        }

        //画外圈图片
            float bitmap_with=progressBitmap.getWidth();
            float bitmap_height=progressBitmap.getHeight();
                //准备弧形路径
                RectF oval = new RectF(centerX-bitmap_with/2- AppUtils.Dp2Px(context,12)
                        ,viewHeight/4+title_height/4+title_height-10, centerX+bitmap_with/2+AppUtils.Dp2Px(context,12),
                        viewHeight/4+title_height/4+title_height+bitmap_with+20);
                Log.i("(float) progress ", "" + (float) progress / (float) max * 265);
                // The sweep is progress out of 100, not out of max; for example, progress 50 gives
                // 50/100 × 228 = 114°, so the arc ends at the top of the ring (270°).
                progressPath.addArc(oval, startAngle,(float) progress/(float) 100*sweepAngle);
                //准备灰色部分路径
                 bgPath.reset();
                 // Full-length track, drawn in gray underneath the progress arc.
                 bgPath.addArc(oval,startAngle, sweepAngle);
                 //准备画笔移动的路径
                 measurePath.reset();
                 // The sweep follows the target rather than the current progress; the measured
                 // length of this path is only logged.
                 measurePath.addArc(oval,startAngle,(float) targetPosition/(float) 100*sweepAngle);
                 //画灰色部分
                canvas.drawPath(bgPath, grayArcPaint);
                //设置路径到画笔中
                pathMeasure.setPath(measurePath,false);
            Log.i("path_store ", pathMeasure.getLength()+"");
                 //渐变
                LinearGradient linearGradient = new LinearGradient(centerX-bitmap_with/2- AppUtils.Dp2Px(context,12)
                        ,viewHeight/4+title_height/4+title_height-10, centerX+bitmap_with/2+AppUtils.Dp2Px(context,12)*((float) progress/(float) 100),
                        (viewHeight/4+title_height/4+title_height+bitmap_with+20)*((float) progress/(float) 100),
                        gradientColors, null,
                        Shader.TileMode.CLAMP);
                //画渐变
                 if(progress>10){
                     arcPaint.setShader(linearGradient);

                 }

                canvas.drawPath(progressPath,arcPaint);

                //画图片
                    canvas.drawBitmap(progressBitmap,viewWidth/2-bitmap_with/2,viewHeight/4+title_height/4+title_height ,trackPaint);

                //显示文字
                textPaint.setTextSize(AppUtils.Dp2Px(context,60));
                float textLenth=textPaint.measureText(fraction);
                Paint.FontMetrics fontMetrics=textPaint.getFontMetrics();
                    float textHeight = fontMetrics.descent - fontMetrics.ascent;

                float text_height=viewHeight/4+title_height/4+title_height+(float) bitmap_height/1.7f+(fontMetrics.bottom - fontMetrics.top) / 4;

                canvas.drawText(fraction, (float) centerX -(float) textLenth/2, text_height,textPaint);
                // Credit in 18 dp type; its baseline is the score baseline plus the score's text
                // height / 2.8 plus a quarter of the credit's line height.
                textPaint.setTextSize(AppUtils.Dp2Px(context,18));
                //显示积分
                float credit_lenth=textPaint.measureText(credit);
                Paint.FontMetrics  fontMetrics_credit=textPaint.getFontMetrics();
                float creditHeight = fontMetrics_credit.descent - fontMetrics_credit.ascent;
                canvas.drawText(credit, (float) centerX -(float) credit_lenth/2, textHeight/(float)2.8+text_height+
                        (fontMetrics_credit.bottom - fontMetrics_credit.top) / 4, textPaint);
                // 显示下标
                textPaint.setTextSize(textSize);
                float time_lenth=textPaint.measureText(time);
                Paint.FontMetrics fontMetrics_time=textPaint.getFontMetrics();
                float time_height=fontMetrics_time.descent - fontMetrics_time.ascent;
                canvas.drawText(time, (float) centerX -(float) time_lenth/2, viewHeight/4+title_height/4+title_height+progressBitmap.getHeight()-time_height,textPaint);
        //画移动的点


        PathMeasure measure = new PathMeasure(progressPath,false);
        // 函数中指定的当前坐标（距离）
        currentDistance = +(float) progress/(float) 100*sweepAngle;
        Log.i("progress","" + currentDistance);
        Log.i("measure.getLength()", measure.getLength()+"");
        Log.i("current",""+currentDistance);
        // pos中是坐标，tan中是正切值
        float[] pos = new float[2];
        float[] tan = new float[2];
        // For any progress of 1 or more, the product exceeds the arc length, and getPosTan pins
        // the distance to the length, so the pointer sits at the arc's far end. If getPosTan
        // reports failure, the pointer falls back to the start of the track.
        if (!measure.getPosTan(currentDistance * measure.getLength(), pos, tan)) {
            new PathMeasure(bgPath, false).getPosTan(0, pos, tan);
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        // 计算箭头方向
        float degrees = (float) (Math.atan2(tan[1], tan[0]) * 180.0 / Math.PI);
        matrix.postRotate(degrees, pointerBitmap.getWidth()/2f, pointerBitmap.getWidth()/2f);
        matrix.postTranslate(pos[0] - pointerBitmap.getWidth()/2, pos[1] - pointerBitmap.getHeight()/2);
        Log.i("pos[0]",""+pos[0]+"_____"+pos[1]);
        canvas.drawBitmap(pointerBitmap, matrix, arcPaint);
    }
    //得到Bitmap
    private void getBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        progressBitmap =BitmapFactory.decodeResource(getResources(), R.drawable.progress_bar, options);
        options.inJustDecodeBounds = true;

        options.inJustDecodeBounds = false;

        progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bar, options);



        BitmapFactory.Options options_pros = new BitmapFactory.Options();
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer, options);
        options_pros.inJustDecodeBounds = true;

        options_pros.inJustDecodeBounds = false;

        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer, options);
    }

    /**使用流水增长的方式，来设置进度值
     *
     * @param fraction   分数值
     * @param position  目标进度值
     * @param credit 积分数
     * @param title 标题
     * @param time 下标
     */
    public synchronized void setProgress(final float position, String fraction, String credit, String title, String time) {
         this.targetPosition=position;
         this.fraction=fraction;
         this.credit=credit;
         this.title=title;
         this.time=time;


        if (position < 0) {
            return;
        }

        // Bumping the generation under this lock makes any older counting thread return at its
        // next step, so only the newest call drives progress.
        final int generation = ++countGeneration;
        // Reset under the same lock as the thread's increment, so an older thread cannot add to
        // the new count.
        progress = 0;

        new Thread() {

            @Override
            public void run() {

                // Read without the lock; the generation check inside the lock is what ends a stale
                // thread. With position 0, the loop never runs and no redraw is requested.
                while (progress < position) {
                    synchronized (MyCircleProgress.this) {
                        if (generation != countGeneration) {
                            return;
                        }
                        progress+=1;
                    }
                    // postInvalidate may be called from this background thread; the redraw happens
                    // on the UI thread.
                    postInvalidate();
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();


    }
    /**设置显示的文字并重绘
     * @param fraction   分数值
     * @param credit 积分数
     * @param title 标题
     * @param time 下标
     *
     */
    public void setPr(String fraction,String credit,String title,String time){
        this.fraction=fraction;
        this.credit=credit;
        this.title=title;
        this.time=time;
        postInvalidate();
    }


}
