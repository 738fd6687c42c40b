/*
 * Draws a filled red circle with white text centred in it, scaled to the view's smaller side.
 * onMeasure caches the size, setNotes swaps the text and requests a redraw, and onDraw rebuilds
 * the circle path each time from the cached size.
 */
package com.brasatia.qiyiplus.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.utils.AppUtils;

/**
 * 角标小红圈view
 */
public class CircleNotesView extends View {

    private int viewWidth ;
    private int viewHeight ;
    private Paint circlePaint ;
    private Path circlePath ;
    private Paint textPaint ;

    private String notes ;
    private Context context;
    private float circlePadding ;
    public CircleNotesView(Context context) {
        this(context,null);
    }

    public CircleNotesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleNotesView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;

        // The radius is half the smaller side minus this 5dp, so a 40dp square view gives a 15dp
        // circle radius.
        circlePadding = AppUtils.Dp2Px(context,5);

        notes = "2";
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint() ;
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(AppUtils.Dp2Px(context,10));

        textPaint.setColor(getResources().getColor(R.color.white));

        circlePaint = new Paint() ;
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(getResources().getColor(R.color.actionsheet_red));

        circlePath = new Path() ;

    }

    public void setNotes(String notes){
        this.notes = notes ;
        // postInvalidate lets setNotes be called from a thread other than the UI thread.
        postInvalidate();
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
        float notesLength = textPaint.measureText(notes) ;
        float notesHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent ;

        float textX = viewWidth/2 - notesLength/2 ;
        // The baseline sits a quarter of the text height below the centre so the text looks
        // roughly centred; a 16px text height puts it 4px below.
        float textY = viewHeight/2 + notesHeight/4 ;

        // The path is a reused field, so it is cleared first or a new circle would be added to it
        // on every draw.
        circlePath.reset();
        circlePath.addCircle(viewWidth/2,viewHeight/2,Math.min(viewWidth/2,viewHeight/2)-circlePadding,Path.Direction.CW);
        circlePath.close();
        canvas.drawPath(circlePath,circlePaint);
        canvas.drawText(notes,textX,textY,textPaint);
    }
}
