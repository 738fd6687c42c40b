/*
 * Draws a vertical picker wheel of Pickers items: the item at index selected sits at the centre,
 * and its neighbours shrink and fade with distance. A drag adds to moveOffset, and once it passes
 * half a row spacing the list is rotated by one item, so the content moves while selected stays
 * put. On release a Timer task posts a message every 10 ms to a Handler, which steps moveOffset 2
 * px toward zero, then stops and reports the centre item. Nothing is drawn until onMeasure has set
 * the text sizes and setData has supplied items.
 */
package com.brasatia.qiyifinance.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brasatia.qiyifinance.bean.Pickers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class PickerScrollView extends View {

    // This value has no alpha byte, but drawItems and drawItem call setAlpha before every text
    // draw, so the text is visible.
    private int textColor = 0x333333;
    private Paint paint;

    // Index into items of the centre row; rotation keeps it fixed while the list contents move
    // under it.
    private int selected;
    // 字体的大小
    private float maxTextSize = 20, minTextSize = 10;
    // 字体的透明度
    private float maxAlpha = 255, minAlpha = 120;
    private List<Pickers> items;

    private int viewHeight;
    private int viewWidth;
    private Timer timer;
    private OnSelectListener selectListener;
    private ScrollTask scrollTask;
    private float lastTouchY;
    // Vertical pixel shift of every row from its rest position; positive means dragged downward.
    private float moveOffset = 0;
    private boolean measured = false;

    /* 定时任务 */
    class ScrollTask extends TimerTask {
        /**
         * run executes on the Timer thread and only posts a message, so every change to moveOffset
         * and the redraw happen on the handler's thread.
         */
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Example: an offset of 7 goes 5, 3, 1 over three ticks, and on the fourth 1 is under
            // 2, so it snaps to 0 and the scroll ends; -5 goes -3, -1, then 0.
            if (Math.abs(moveOffset) < 2) {
                // 移动结束
                moveOffset = 0;
                // The null check makes the listener fire once per scroll even if a message already
                // queued arrives after the task is cancelled.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                // 渐变动画
                moveOffset = moveOffset - moveOffset / Math.abs(moveOffset)
                        * 2;
            }

            invalidate();
        }
    };

    public interface OnSelectListener {
        void onSelect(Pickers city);
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }


    private void notifySelected() {
        if (selectListener != null) {
            // Reports whichever item rotation has brought to the centre index.
            selectListener.onSelect(items.get(selected));
        }
    }


    public PickerScrollView(Context context) {
        super(context);
        initPaint();
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public void setData(List<Pickers> listSchedulingCar) {
        // A copy: the wheel rotates its own list, so the caller's keeps its order
        this.items = new ArrayList<Pickers>(listSchedulingCar);
        // With 5 items this is 2, leaving two items on each side of the centre.
        selected = items.size() / 2;
        invalidate();
    }

    // Rotates the list so the requested item lands at items.size()/2 and selected ends there.
    // Example with [a,b,c,d,e] and 4: distance is 2-4 = -2, so two head-to-tail moves give
    // [c,d,e,a,b] and selected goes 4, 3, 2, putting e in the centre.
    public void setSelected(int selected) {
        this.selected = selected;
        int distance = items.size() / 2 - this.selected;
        if (distance < 0) {
            for (int i = 0; i < -distance; i++) {
                moveHeadToTail();
                this.selected--;
            }
        } else if (distance > 0) {
            for (int i = 0; i < distance; i++) {
                moveTailToHead();
                this.selected++;
            }
        }
        invalidate();
    }

    // Picks the first index whose item equals the argument; with no match the selection is left
    // unchanged.
    public void setSelected(String mSelectItem) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(mSelectItem)) {
                setSelected(i);
                break;

            }
        }
    }

    /**
     * 选中下一个显示的选项
     *
     */
    private void moveHeadToTail() {
        // With selected fixed, taking the head to the tail shifts every item up one index, so the
        // item below the centre becomes the centre.
        Pickers head = items.get(0);
        items.remove(0);
        items.add(head);
    }

    /**
     * 选中上一个显示的选项
     */
    private void moveTailToHead() {
        Pickers tail = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, tail);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // 按照View的高度计算字体大小
        maxTextSize = (viewHeight) / 8f;
        minTextSize = maxTextSize / 2f;
        // onDraw skips drawing until this is set, since the sizes above are meaningless before
        // measurement.
        measured = true;
        invalidate();
    }

    private void initPaint() {
        timer = new Timer();
        items = new ArrayList<Pickers>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor's timer is still present on the first attach, so this only runs after a
        // detach cleared it; a scroll interrupted by detaching is then restarted.
        if (timer == null) {
            timer = new Timer();
            if (moveOffset != 0) {
                scrollTask = new ScrollTask(handler);
                timer.schedule(scrollTask, 0, 10);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // A cancelled Timer cannot schedule new tasks, so it is dropped here and rebuilt in
            // onAttachedToWindow.
            timer.cancel();
            timer = null;
        }
        scrollTask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured && !items.isEmpty()) {
            drawItems(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        // 用于控制中间字体的显示，使滚动时中间的字变大
        float scale = computeScale(viewHeight / 4f, moveOffset);
        // 中央的字体大小
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        // text居中绘制，注意baseline的计算才能达到居中，y值位垂直居中的位置加上画笔的高的一半的值
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + moveOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Example: with a font top of -40 and bottom of 10, the baseline is y + 15, which puts the
        // glyphs' vertical middle on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        // 绘制中间的字
        int indexs = selected;
        String textData = items.get(indexs).getShowConetnt();
        canvas.drawText(textData, x, baseline, paint);

        // 绘制上下两部分的字
        for (int i = 1; (selected - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }

        for (int i = 1; (selected + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    /**
     * 用来绘制中间字体的上下两部分
     *
     * @param type -1表示上面的内容，1表示下面的内容
     */
    private void drawItem(Canvas canvas, int position, int type) {
        // Example: with minTextSize 25 rows are 70 px apart; for the first row above (type -1)
        // while moveOffset is 10, offset is 60 and y is the centre minus 60, keeping it 70 px
        // above the centre row, which sits at the centre plus 10.
        float offset = (2.8f * minTextSize * position + type * moveOffset);
        float scale = computeScale(viewHeight / 4f, offset);
        // 上下的字体大小
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float y = (float) (viewHeight / 2.0 + type * offset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        int indexs = selected + type * position;
        String textData = items.get(indexs).getShowConetnt();
        canvas.drawText(textData, (float) (viewWidth / 2.0), baseline, paint);
    }

    /**
     * 根据与视图中间位置的距离计算缩放比例
     *
     * @param viewHeight 缩放比例降为0时的距离
     * @param offset     与视图中间位置的距离
     * @return 缩放比例，不小于0
     */
    private float computeScale(float viewHeight, float offset) {
        // Returns 1 - (offset/d)², clamped at 0. Example: d 100 and offset 60 give 0.64; any
        // offset of 100 or more gives 0.
        float temp = offset / viewHeight;
        float scale = (float) (1 - Math.pow(temp, 2));
        if (scale < 0) {
            scale = 0;
        }
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Consuming every event, including the down, keeps the following move and up events coming
        // to this view.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // Stopping a running settle lets the finger take over from wherever the rows currently
        // stand.
        if (null != scrollTask) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        // Example with 70 px spacing: an offset of 40 passes the 35 px half-way mark, so the tail
        // moves to the head and the offset becomes 40 - 70 = -30, leaving the rows where they
        // appear on screen. At most one rotation happens per move event.
        moveOffset += (event.getY() - lastTouchY);
        if (moveOffset > minTextSize * 2.8f / 2f) {
            // 往下滑超过离开距离
            moveTailToHead();
            moveOffset = moveOffset - minTextSize * 2.8f;
        } else if (moveOffset < -2.8f * minTextSize / 2f) {
            // 往上滑超过离开距离
            moveHeadToTail();
            moveOffset = moveOffset + minTextSize * 2.8f;
        }
        // Each move adds only the distance since the previous event.
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A release with almost no drag snaps back without starting the timer, so the listener is
        // not called.
        if (Math.abs(moveOffset) < 0.0001) {
            // 如果滑动的值太小
            moveOffset = 0;
        } else {
            // 取消滚动任务
            if (null != scrollTask) {
                scrollTask.cancel();
                scrollTask = null;
            }
            // A TimerTask cannot be scheduled twice, so each release needs a fresh task.
            scrollTask = new ScrollTask(handler);
            // 执行定时任务，执行滚动
            timer.schedule(scrollTask, 0, 10);
        }
    }

}
