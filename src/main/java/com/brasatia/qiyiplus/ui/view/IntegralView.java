/*
 * Draws a score trend chart of up to six monthly scores on a 0 to 100 scale: dashed 100 and 50
 * lines, month labels on an axis, one point per score joined by lines, and text with the selected
 * month's score, its change from the month before and its date. addData copies the data and resets
 * the selection. onDraw trims the page to its newest six entries and stores the column geometry
 * that onTouchEvent uses to map a tap to a column. allScores keeps every added score so the first
 * visible month can be compared with the one before the page.
 */
package com.brasatia.qiyiplus.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.bean.Scorelist;
import com.brasatia.qiyiplus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分数view(自定义view)
 */
public class IntegralView extends View {

    private Paint titlePaint = new Paint() ;
    private Paint gridPaint = new Paint() ;
    private Paint axisPaint = new Paint() ;
    private Path dashedLinePath = new Path() ; //虚线
    private Path axisPath = new Path() ; //坐标轴
    private Paint scorePaint = new Paint() ; // 分数气泡文字paint
    private String maxLabel ="100" ;
    private String midLabel = "50";
    private float axisWidth = 0.0f ;
    private float chartWidth = 0.0f ;
    /**
     * Recomputed in onDraw for the selected month, so addData reads whatever value the last draw
     * left here.
     */
    private int monthDelta = 0 ;//与上月的分数差
    private String scoreText = "" ;
    private String timeText ="评估时间:" ;
    private String defaultDate ="2016-203-20" ; //默认日期

    private Context context ;
    private float viewWidth ;
    private float viewHeight ;

    private String titleText ;
    private List<Integer> scores ;//本页显示的数据源
    private List<String> monthLabels ;
    /**
     * Appended to on every addData call and never trimmed, unlike scores.
     */
    private List<Integer> allScores ; //所有数据源用
    private List<String> allMonths ;
    private List<Scorelist> scoreBeans ;

    private DashPathEffect dashEffect ;

    private Paint labelPaint = new Paint() ;
    private Bitmap pointBitmap = null ;
    private Bitmap selectedPointBitmap = null ;
    private Paint pointPaint = new Paint() ;//点paint
    private Path connectPath = new Path() ;//点连接的线
    private int unusedCounter = 0 ;
    private boolean dataReady = false ;
    private Paint bubblePaint = new Paint() ; //圆角矩形背景paint
    /**
     * A value of 0 is treated by onDraw as not yet placed and is replaced with the newest column's
     * position.
     */
    private float indicatorX = 0.0f ;//矩形背景的X坐标
    private float spareX = 0.0f ;
    private float spareY = 0.0f ; //闲置
    private float spareZ = 0.0f ;//闲置


    private float bubbleHalfWidth = 0.0f ; //背景宽度的一半
    private float smallPadding = 0.0f ;
    private float lineGap = 0.0f ;
    private float largePadding = 0.0f ;

    /**
     * -1 means no tap yet, which onDraw treats as the newest month selected; otherwise it is a
     * column index from 0 to 5 and below scores.size().
     */
    private int selectedIndex = -1 ; //默认最后一个
    private int selectedScore = 0 ;
    private String yearMonth = ""; //当前年月日
    private float touchX = 0.0f ;
    private float touchY = 0.0f ;
    private float halfSpacing ;//itemSpacing的一半
    private float pointRightX = 0.0f ; //点size加上itemSpacing的半个宽度
    private float innerMargin = 0; //间隔距离

    /**
     * onDraw sets these and the other column fields, and onTouchEvent's hit test uses the values
     * from the last draw.
     */
    private float chartLeft;//图表左上角X坐标
    private float chartRight;//图表右上角X坐标

    private float chartTop  = 0;//图表左上角坐标Y坐标
    /**
     * Horizontal distance between month columns, set in onDraw.
     */
    private float itemSpacing = 0 ;
    private float monthLineY ;//月份刻度Y坐标

    public IntegralView(Context context) {
        this(context,null);
    }

    public IntegralView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public IntegralView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        smallPadding = AppUtils.Dp2Px(context,3);
        lineGap = AppUtils.Dp2Px(context,5);
        largePadding = AppUtils.Dp2Px(context,8);
        allScores = new ArrayList<>();
        allMonths = new ArrayList<>();
        initPaints();
    }

    /**
     * 添加要显示的数据源
     * @param scoreses 分数list
     * @param months 月份list
     * @param date 最新评估时间
     * @param beanlist 评分数据list
     */
    public void addData(List<Integer> scoreses, List<String> months, String date, List<Scorelist> beanlist){
        // The caller's lists are copied. onDraw removes the oldest entries from these copies,
        // and from the copy of beanlist, while there are more than 6.
        this.scores = new ArrayList<>(scoreses) ;
        this.monthLabels = new ArrayList<>(months) ;
        // Appends to allScores and allMonths, so repeated calls build up history; months must be
        // at least as long as scoreses or get(i) throws.
        for(int i=0 ;i<scoreses.size() ;i++){
            allScores.add(scoreses.get(i));
            allMonths.add(months.get(i));
        }
        this.yearMonth = date ;
        this.scoreBeans = new ArrayList<>(beanlist) ;
        // Resetting both returns onDraw to its default of selecting the newest month and placing
        // the highlight box on its column.
        selectedIndex = -1 ;
        indicatorX = 0 ;
        // Both texts set here are replaced in onDraw before anything is drawn.
        timeText +=date ;
        scoreText = "信用评分,比上月增长"+monthDelta+"分";


        // With more than six entries the count given to numToUpper is one less than the size, so 8
        // entries gives 7; otherwise it is the size itself.
        if(scores.size() > 6){
            this.titleText ="近"+AppUtils.numToUpper(scores.size()-1)+"个月评分趋势";
        }else{
            this.titleText ="近"+AppUtils.numToUpper(scores.size())+"个月评分趋势" ;
        }
        postInvalidate();
    }

    /**
     * 设置分数数据
     * @param scorese 分数
     */
    public void setFloats(List<Integer> scorese){
        // Stores the given list itself rather than a copy, so the trimming to six entries in
        // onDraw acts on the caller's list.
        this.scores = scorese ;
        postInvalidate();
    }

    /**
     * Sets up the paints once. onDraw changes labelPaint's size and colour several times per draw
     * and sets gridPaint's dash effect, while drawScoreBubble switches bubblePaint to fill and
     * back to stroke.
     */
    private void initPaints() {
        this.titleText ="近六个月评分趋势" ;
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(getResources().getColor(R.color.black));
        titlePaint.setTextSize(getResources().getDimension(R.dimen.text_size_small));

        gridPaint.setAntiAlias(true);
        gridPaint.setColor(getResources().getColor(R.color.integral_text_color));
        gridPaint.setTextSize(getResources().getDimension(R.dimen.text_size_little));
        gridPaint.setStrokeWidth(AppUtils.Dp2Px(context,1));
        gridPaint.setStyle(Paint.Style.STROKE);

        axisPaint.setAntiAlias(true);
        axisPaint.setColor(getResources().getColor(R.color.actionsheet_gray));
        axisPaint.setTextSize(getResources().getDimension(R.dimen.text_size_little));
        axisPaint.setStrokeWidth(AppUtils.Dp2Px(context,1));
        axisPaint.setStyle(Paint.Style.STROKE);

        pointPaint.setAntiAlias(true);
        pointPaint.setColor(getResources().getColor(R.color.blue_theme));
        pointPaint.setStrokeWidth(AppUtils.Dp2Px(context,1));
        pointPaint.setStyle(Paint.Style.STROKE);

        scorePaint.setAntiAlias(true);
        scorePaint.setColor(getResources().getColor(R.color.white));
        scorePaint.setTextSize(getResources().getDimension(R.dimen.text_size_middle));

        bubblePaint.setAntiAlias(true);

        bubblePaint.setColor(getResources().getColor(R.color.blue_theme));
        bubblePaint.setStrokeWidth(AppUtils.Dp2Px(context,0.5f));
        bubblePaint.setStyle(Paint.Style.STROKE);

        labelPaint.setAntiAlias(true);
        labelPaint.setColor(getResources().getColor(R.color.integral_text_color));
        labelPaint.setTextSize(getResources().getDimension(R.dimen.text_size_little));

        // Dashes of 5dp with 3dp gaps, repeated, with a phase of 1 pixel.
        dashEffect = new DashPathEffect(new float[]{AppUtils.Dp2Px(context,5),AppUtils.Dp2Px(context,3),AppUtils.Dp2Px(context,5),AppUtils.Dp2Px(context,3)},1) ;


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled; a tap is mapped to a column only inside the box from
        // chartLeft to chartRight and from chartTop to just below the month labels.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN :
                touchX = event.getX();
                touchY = event.getY();
                halfSpacing =  itemSpacing/ 2;
                // 未绘制前点图片尚未加载
                pointRightX = halfSpacing + (pointBitmap != null ? pointBitmap.getWidth() : 0);

                float maxLabelWidth = gridPaint.measureText(maxLabel);
                Paint.FontMetrics grayMetrics = gridPaint.getFontMetrics();
                float labelHeight = (grayMetrics.descent - grayMetrics.ascent);

                if(touchX > chartLeft && touchX < chartRight && touchY >chartTop && touchY < monthLineY+lineGap){
                    int previousIndex = selectedIndex ;
                    float previousX = indicatorX ;
                    // Each column owns a band one itemSpacing wide centred on it, except the first
                    // and last, which are half as wide. With chartLeft 50 and itemSpacing 100, x
                    // 120 lies in 100..200, so it gives index 1 and indicatorX 150 minus
                    // bubbleHalfWidth. A tap exactly on a band edge matches no band and keeps the
                    // previous index.
                    if(touchX > chartLeft && touchX < chartLeft + halfSpacing){
                        indicatorX = chartLeft-bubbleHalfWidth;
                        selectedIndex = 0 ;
                    }
                    if(touchX > chartLeft+halfSpacing & touchX<chartLeft+halfSpacing+itemSpacing){
                        indicatorX = chartLeft+itemSpacing-bubbleHalfWidth;
                        selectedIndex = 1 ;
                    }
                    if(touchX > chartLeft + halfSpacing+itemSpacing & touchX < chartLeft+halfSpacing+itemSpacing*2){
                        indicatorX = chartLeft+itemSpacing*2-bubbleHalfWidth;
                        selectedIndex = 2 ;
                    }
                    if(touchX > chartLeft + halfSpacing+itemSpacing*2 & touchX < chartLeft+halfSpacing+itemSpacing*3){
                        indicatorX = chartLeft+itemSpacing*3-bubbleHalfWidth;
                        selectedIndex = 3 ;
                    }
                    if(touchX > chartLeft + halfSpacing+itemSpacing*3 & touchX < chartLeft+halfSpacing+itemSpacing*4){
                        indicatorX = chartLeft+itemSpacing*4-bubbleHalfWidth;
                        selectedIndex = 4 ;
                    }
                    // The upper bound simplifies to chartLeft + 5*itemSpacing, which equals
                    // chartRight.
                    if(touchX > chartLeft + halfSpacing+itemSpacing*4 & touchX < chartLeft+halfSpacing+itemSpacing*5-halfSpacing){
                        indicatorX = chartLeft+itemSpacing*5-bubbleHalfWidth;
                        selectedIndex = 5 ;
                    }
                    // A column beyond the data count, such as column 4 when only three scores
                    // exist, is rejected and the earlier selection and box position are restored.
                    if(selectedIndex < scores.size()){
                        postInvalidate();
                    }else{//没有数据的位置,保留原来的选中项
                        selectedIndex = previousIndex ;
                        indicatorX = previousX ;
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth() ;
        viewHeight = getMeasuredHeight() ;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until scores holds data.
        if(scores != null && scores.size()>0){
            // The three paths are member fields reused on every draw, so they are reset first or
            // old segments would be drawn again.
            dashedLinePath.reset();
            axisPath.reset();
            connectPath.reset();

            float titleY = AppUtils.Dp2Px(context,30);
            float monthUnitY = AppUtils.Dp2Px(context,50) ; // 月份刻度的Y坐标的一部分
            innerMargin = AppUtils.Dp2Px(context,10);
            float scoreY = AppUtils.Dp2Px(context,20) ; //月份刻度的Y坐标的一部分
            canvas.drawColor(getResources().getColor(R.color.white));

            float titleTextLength = titlePaint.measureText(titleText) ;//标题文字的宽度
            Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics() ;
            float titleHeight = titleMetrics.descent - titleMetrics.ascent ;//标题文字高度

            canvas.drawText(titleText,viewWidth/2-titleTextLength/2,titleY,titlePaint);//标题

            labelPaint.setTextSize(getResources().getDimension(R.dimen.text_size_little));//设置刻度文字样式
            labelPaint.setColor(getResources().getColor(R.color.integral_text_color));

            float maxLabelWidth = gridPaint.measureText(maxLabel);//100的文字的宽度

            Paint.FontMetrics grayMetrics = gridPaint.getFontMetrics();
            float labelHeight = (grayMetrics.descent - grayMetrics.ascent);

            // The 100 label baseline is at twice titleY and the 50 label three label heights
            // lower; the dashed lines below line up with these.
            canvas.drawText(maxLabel,innerMargin,2*titleY,labelPaint);
            canvas.drawText(midLabel,innerMargin,2*titleY+3*labelHeight,labelPaint);

            titlePaint.measureText("50");

            // The chart starts two margins plus the width of the "100" label from the left edge.
            chartLeft = innerMargin*2 +maxLabelWidth ;//画虚线的左起点一部分
            chartTop = 2*titleY - labelHeight/4;//虚线的左边起点的Y坐标
            chartWidth = viewWidth - innerMargin*2 - AppUtils.Dp2Px(context,10)- maxLabelWidth ;//虚线的宽度
            gridPaint.setPathEffect(dashEffect);//设置虚线样式
            dashedLinePath.moveTo(chartLeft,chartTop);
            dashedLinePath.lineTo(chartLeft+chartWidth, chartTop);
            canvas.drawPath(dashedLinePath, gridPaint);

            dashedLinePath.moveTo(chartLeft,chartTop+3*labelHeight);
            dashedLinePath.lineTo(chartLeft+chartWidth, chartTop+3*labelHeight);
            canvas.drawPath(dashedLinePath, gridPaint);

            // The axis sits six label heights below the 100 line, less 2dp, so the 50 line at
            // three label heights is near halfway; a score of 0 maps to this line.
            float axisLineTop = chartTop+3*labelHeight*2-AppUtils.Dp2Px(context,2);
            axisWidth =  viewWidth -innerMargin*2;//坐标轴的宽度
            axisPath.moveTo(innerMargin,axisLineTop);
            axisPath.lineTo(innerMargin+axisWidth,axisLineTop);
            canvas.drawPath(axisPath,axisPaint);

            // chartRight simplifies to viewWidth - chartLeft, and itemSpacing splits that span
            // into five gaps, giving six columns at chartLeft + i*itemSpacing. With viewWidth 600
            // and chartLeft 50, itemSpacing is 100 and the columns sit at 50, 150 up to 550.
            chartRight = chartLeft+ (viewWidth-chartLeft*2);
            itemSpacing = (viewWidth-chartLeft*2)/5;//项间距

            float monthStripHeight = AppUtils.Dp2Px(context,10);//月份刻度线的高度
            labelPaint.setTextSize(getResources().getDimension(R.dimen.text_size_little));//设置刻度文字样式
            labelPaint.setColor(getResources().getColor(R.color.integral_text_color));
            // Only the first month label's width is measured, and it is used to centre every label
            // and to size the highlight box.
            float tmpMaxTextWidth = gridPaint.measureText(monthLabels.get(0));//第一个月份文字的宽度
            float monthLabelHeight = (gridPaint.getFontMetrics().descent - gridPaint.getFontMetrics().ascent);

            // monthStripHeight cancels out, so this is chartTop + 3*labelHeight + 50dp + the month
            // label height + 20dp.
            monthLineY =  2*titleY - labelHeight/4+3*labelHeight+ monthUnitY + monthStripHeight + monthLabelHeight+scoreY - monthStripHeight;

            // A 40px label with largePadding 8px gives 28px, so the box spans 28px on each side of
            // its column.
            bubbleHalfWidth = (tmpMaxTextWidth  /2) + largePadding ;

            // This runs on every draw and removes the oldest entries until 6 remain.
            while(scores.size() > 6){//数据超过6个月时移除数据list中的第0个数据(时间最久的)
                scoreBeans.remove(0);
                scores.remove(0);
                monthLabels.remove(0);
            }
            // indicatorX of 0 means no position yet, as after addData; the default puts the box on
            // the newest column.
            if(indicatorX == 0) {
                //底部高亮框的X坐标
                indicatorX = chartLeft + itemSpacing * (scores.size() - 1) - bubbleHalfWidth;
            }
            // bubblePaint has the stroke style at this point, so the box is an outline around the
            // selected month label, with top and bottom derived from the label height around
            // monthLineY.
            drawHighlightBox(canvas, monthLineY - smallPadding - monthLabelHeight/1.3f, monthLineY - smallPadding - monthLabelHeight/1.3f + monthLabelHeight + monthLabelHeight/3.5f, tmpMaxTextWidth , monthLabelHeight);

            // Draws each month label and its tick, and for the selected column, or the newest one
            // when nothing is selected, computes selectedScore and monthDelta and draws the label
            // in the theme colour.
            for(int i =0 ;i < scores.size(); i++){

                //获取分数与上个月的差值
                if(selectedIndex == i){
                    selectedScore = scores.get(selectedIndex);

                    if(selectedIndex > 0){//不是第一个月
                        monthDelta = selectedScore - scores.get(selectedIndex - 1);
                    }else{//第一个月
                        if(allScores.size() <7){//数据个数小于七个月
                            monthDelta = allScores.get(selectedIndex);
                        }else{

                            // The first page column is compared with the allScores entry just
                            // before the page. With 8 scores in allScores and 6 on the page, index
                            // 8-6-1=1 is the entry before the page's first one at index 2.
                            monthDelta = selectedScore - allScores.get(allScores.size() - scores.size() - 1);
                        }
                    }
                    labelPaint.setColor(getResources().getColor(R.color.blue_theme));
                }else{
                    if((i == scores.size()-1) && selectedIndex == -1){//默认选中最新一个月的评分,最新一个月的数据放在数据list的最后一项
                        selectedScore = scores.get(i);//获取选中的评分
                        if(i > 0){
                            monthDelta = selectedScore - scores.get(i - 1);
                        }
                        labelPaint.setColor(getResources().getColor(R.color.blue_theme));
                    }else{
                        labelPaint.setColor(getResources().getColor(R.color.integral_text_color));
                    }
                }
                // Labels are centred on their column using the first label's width.
                canvas.drawText(monthLabels.get(i),chartLeft + itemSpacing*i-tmpMaxTextWidth/2,monthLineY,labelPaint);
                axisPath.moveTo(chartLeft + itemSpacing*i,axisLineTop);
                axisPath.lineTo(chartLeft + itemSpacing*i,axisLineTop + monthStripHeight);
                canvas.drawPath(axisPath,axisPaint);
            }

            // When allScores has more than six entries the change is always shown. Otherwise it is
            // left out for the first page column and for a single score, which are the cases where
            // monthDelta came from allScores' first value or was not computed.
            if(allScores.size() > 6){
                if(monthDelta < 0){
                    scoreText = "信用评分"+selectedScore+",比上月减少"+Math.abs(monthDelta)+"分";
                }else{
                    scoreText = "信用评分"+selectedScore+",比上月增长"+monthDelta+"分";
                }
            }else if(selectedIndex != 0 && scores.size() != 1){//当前选中的月份不是第一个月份也不是只有一个月份的数据情况
                if(monthDelta < 0){
                    scoreText = "信用评分"+selectedScore+",比上月减少"+Math.abs(monthDelta)+"分";
                }else{
                    scoreText = "信用评分"+selectedScore+",比上月增长"+monthDelta+"分";
                }
            }else{
                scoreText = "信用评分"+selectedScore;
            }
            labelPaint.setTextSize(getResources().getDimension(R.dimen.text_size_middle));
            labelPaint.setColor(getResources().getColor(R.color.black)); //评分默认颜色


            float scoreLength = labelPaint.measureText(scoreText);
            float scoreHeight = labelPaint.getFontMetrics().descent - axisPaint.getFontMetrics().descent;

            // The score line sits titleY plus that height below the month labels, and the date
            // line sits below it by another such height, two margins and the date height.
            canvas.drawText(scoreText,viewWidth/2-scoreLength/2,monthLineY+scoreHeight+titleY,labelPaint);

            labelPaint.setTextSize(getResources().getDimension(R.dimen.text_size_little));
            labelPaint.setColor(getResources().getColor(R.color.integral_text_color));

            if(selectedIndex != -1){//当前有选中的月份,更新显示当前月份的评估时间
                // scoreBeans must have an entry for the selected column; the shown date comes from
                // the beans, not from the date passed to addData.
                timeText = scoreBeans.get(selectedIndex).getDate();//设置日期的显示文本
            }else{//默认显示最近月份的评估时间
                timeText = scoreBeans.get(scoreBeans.size()-1).getDate();//设置日期的显示文本
            }

            float timeLength = labelPaint.measureText(timeText);
            float timeHeight = labelPaint.getFontMetrics().descent - axisPaint.getFontMetrics().descent;

            canvas.drawText(timeText,viewWidth/2-timeLength/2,monthLineY+scoreHeight+titleY+scoreHeight+innerMargin*2+timeHeight,labelPaint);

            float chartHeight = axisLineTop - chartTop - AppUtils.Dp2Px(context,1);
            float chartWidth = this.chartWidth ;

            float currentX = 0 ;
            float currentY = 0 ;
            loadBitmaps();
            // initX places the first point's left edge half an image width left of chartLeft, so
            // the image is centred on the first column.
            float initX = innerMargin*2 + maxLabelWidth - pointBitmap.getWidth()/2;
            float pointWidth = pointBitmap.getWidth()/2 ;
            float pointHeight = pointBitmap.getHeight()/2 ;

            float subWidth = chartHeight - pointBitmap.getWidth()/2;
            // Adding itemSpacingError and the image width moves on by exactly itemSpacing, which
            // keeps each later point centred on its column.
            float itemSpacingError = itemSpacing - pointBitmap.getWidth();
            float itemSpacing2 = chartHeight/5 ;

            List<Float> currentXList = new ArrayList<>();
            List<Float> currentYList = new ArrayList<>();
            for(int i =0 ;i< scores.size(); i++){
                // A score of 0 puts the point's top on the axis line and 100 puts it chartHeight
                // above; score 50 with chartHeight 200 gives 100px above the axis. The cast makes
                // the division by 100 floating point.
                currentY = axisLineTop - (float)scores.get(i).intValue()/100 * chartHeight ;

                if(i>0){
                    currentX = currentX + itemSpacingError + pointBitmap.getWidth();
                }else{
                    currentX = initX ;
                }
                // The selected image is shifted up and left by half the size difference, so it is
                // centred where the normal image would be.
                float hOffsetDistance = (selectedPointBitmap.getWidth() - pointBitmap.getWidth())/2 ;
                float vOffsetDistance = (selectedPointBitmap.getHeight() - pointBitmap.getHeight())/2 ;
                // The selected column, or the newest when selectedIndex is -1, gets the larger
                // image and the score bubble 20dp above it.
                if(selectedIndex == i){
                    canvas.drawBitmap(selectedPointBitmap,currentX - hOffsetDistance,currentY - vOffsetDistance,pointPaint);
                    //画选中圆点的分数
                    drawScoreBubble(canvas,currentX - hOffsetDistance,currentY - vOffsetDistance - AppUtils.Dp2Px(context,20));
                }else{
                    if(i == scores.size()-1 && selectedIndex == -1){
                        canvas.drawBitmap(selectedPointBitmap,currentX - hOffsetDistance,currentY - vOffsetDistance,pointPaint);
                        //画选中圆点的分数
                        drawScoreBubble(canvas,currentX - hOffsetDistance,currentY - vOffsetDistance - AppUtils.Dp2Px(context,20));
                    }else{
                        canvas.drawBitmap(pointBitmap,currentX,currentY,pointPaint);
                    }

                }
                // The lists hold the image centre x and the top minus half the height; adding a
                // full height back gives the centre y. Each segment therefore runs from the right
                // edge of the previous point to the left edge of this one, at centre height.
                currentXList.add(currentX + pointWidth);
                currentYList.add(currentY - pointHeight);
                if(i > 0){
                    connectPath.moveTo(currentXList.get(i-1) + pointWidth,currentYList.get(i-1)+pointBitmap.getHeight());
                    connectPath.lineTo(currentXList.get(i) - pointWidth,currentYList.get(i)+pointBitmap.getHeight()+1.5f);
                    canvas.drawPath(connectPath,pointPaint);
                }

            }
        }
    }

    /**
     * Draws the selected score in a filled rounded rectangle with a small triangle pointing down
     * from its bottom centre, then returns bubblePaint to the stroke style that drawHighlightBox
     * relies on at the next draw.
     */
    private void drawScoreBubble(Canvas canvas, float x, float y) {
        String str = selectedScore +"" ;
        float strWidth = scorePaint.measureText(str);
        float strHeight = scorePaint.getFontMetrics().descent - scorePaint.getFontMetrics().ascent;

        // The text starts half its width left of x plus one point-image width, and the rectangle
        // extends largePadding on each side of the text.
        float rectLeft = x - strWidth/2 + pointBitmap.getWidth() ;
        float rectTop = y + strHeight/4 ;
        float rectRight = rectLeft + strWidth + largePadding ;
        // This simplifies to rectTop + strHeight/3; the rectangle top is strHeight/1.5 +
        // smallPadding above the baseline rectTop.
        float rectBottom = rectTop - strHeight/1.5f-smallPadding + strHeight +smallPadding ;

        RectF rect = new RectF(rectLeft - largePadding,rectTop - strHeight/1.5f-smallPadding ,rectRight ,rectBottom);
        bubblePaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect,30,30,bubblePaint);
        canvas.drawText(str,rectLeft,rectTop,scorePaint);

        //draw triangle
        Path triangePath = new Path() ;
        // This simplifies to rectLeft + strWidth/2, the rectangle's horizontal centre.
        float distance = rectLeft + strWidth + largePadding - (largePadding + strWidth + largePadding)/2 ;
        // The tip is largePadding below the rectangle bottom less 1dp, so the base, 2*smallPadding
        // wide, overlaps the rectangle by 1dp and leaves no gap.
        float triangleY = rectTop - strHeight/1.5f-smallPadding + strHeight +smallPadding + largePadding - AppUtils.Dp2Px(context,1);
        triangePath.moveTo(distance,triangleY);
        triangePath.lineTo(distance - smallPadding,triangleY - largePadding );
        triangePath.lineTo(distance + smallPadding,triangleY - largePadding );
        triangePath.close();
        canvas.drawPath(triangePath,bubblePaint);

        bubblePaint.setStrokeWidth(AppUtils.Dp2Px(context,0.5f));
        bubblePaint.setStyle(Paint.Style.STROKE);

    }

    /**
     * Outlines a rounded box starting at indicatorX, as wide as the given width plus largePadding
     * on each side, with top and bottom taken from the caller.
     */
    private void drawHighlightBox(Canvas canvas, float top, float bottom, float width, float height) {

        float indicatorRight = indicatorX + width + largePadding*2 ;

        RectF rect = new RectF(indicatorX,top,indicatorRight,bottom);

        canvas.drawRoundRect(rect,30,30,bubblePaint);

    }

    /**
     * Decodes the normal and selected point images on every call; onDraw calls it before reading
     * their sizes, so both are present from the first draw on.
     */
    private void loadBitmaps() {
        BitmapFactory.Options options = new BitmapFactory.Options() ;
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.circle_little,options) ;
        options.inJustDecodeBounds = true ;
        options.inJustDecodeBounds = false ;
        pointBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.circle_little,options);
        BitmapFactory.Options optionsPros = new BitmapFactory.Options() ;
        selectedPointBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.circle_little_other,options) ;
        optionsPros.inJustDecodeBounds = true ;
        optionsPros.inJustDecodeBounds = false ;
        selectedPointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.circle_little_other, options);
    }
    /**
     * Returns a newly decoded copy of the normal point image.
     */
    private Bitmap getBitmap(){
        BitmapFactory.Options options = new BitmapFactory.Options() ;
        Bitmap bitmapB = BitmapFactory.decodeResource(getResources(),R.mipmap.circle_little,options);
        return bitmapB ;
    }
}
