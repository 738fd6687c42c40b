/*
 * A RecyclerView that wraps any adapter in LoadMoreAdapter, which can add a header slot and a
 * loading footer. It calls OnLoadMoreListener when a downward scroll shows the last position. When
 * headTouch is set, it stretches a header container as the user drags down and animates it back on
 * release. Loading is blocked from when the listener fires until notifyMoreFinish runs. The zoom
 * path needs headInit and setHeaderViewSize first, because onTouchEvent and HeaderZoomAnimator
 * read headerContainer, headerHeight, headerMaxHeight and zoomAnimator.
 */
package com.brasatia.qiyiplus.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.ui.view.ItemSpacingDecoration;

public class LoadMoreRecyclerView extends RecyclerView {

    private LoadMoreAdapter wrapperAdapter;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Also decides whether LoadMoreAdapter counts a footer item at the last position.
     */
    private boolean autoLoadMoreEnabled = false;
    /**
     * Stops the scroll listener from firing again until notifyMoreFinish or setLoadingMore(false)
     * clears it.
     */
    private boolean loadingMore;
    private View footerView;
    /**
     * Last visible position when loading fired, which is the footer position;
     * notifyMoreFinish(false) reports its removal.
     */
    private int lastLoadPosition;

    //此视图即为Heard的根布局
    private FrameLayout headerContainer;

    //此视图为背景图的大小
    private ImageView headerView;

    //此视图为列表的阴影
    private ImageView shadowView;

    //Heard的高度
    private int headerHeight;

    //Heard的最大放大高度
    private int headerMaxHeight;

    //头布局是否可以进行拖动
    private boolean headTouch = false;
    /**
     * Quintic ease-out: f = input - 1 and the result is 1 + f^5. Input 0 gives 0, 0.5 gives
     * 0.96875 and 1 gives 1. Input above 1 gives slightly above 1, for example 1.2 gives 1.00032.
     */
    private static final Interpolator ZOOM_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            float f = input - 1.0F;
            return 1.0F + f * f * f * f * f;
        }
    };
    private HeaderZoomAnimator zoomAnimator;

    //设置Heard是否可以拖动
    public void setHeadTouch(boolean headTouch) {
        this.headTouch = headTouch;
    }

    public boolean isHeadTouch() {
        return headTouch;
    }

    //设置列表分割线间距
    public void setPidding(Context context, int padding, RecyclerView.LayoutManager mlayoutManger) {
        // Orientation is always vertical, and each call adds one more decoration on top of any
        // already added.
        ItemSpacingDecoration spacingDecoration = new ItemSpacingDecoration(context, LinearLayoutManager.VERTICAL, padding);
        addItemDecoration(spacingDecoration);
    }

    //Heard进行复位拉伸数值
    private void animateHeaderReset() {
        if (headerContainer.getBottom() >= headerHeight ) {
            Log.d("mmm", "endScraling");
        }
        // The reset starts from the current bottom/headerHeight ratio; HeaderZoomAnimator.run does
        // nothing when that ratio is 1 or less.
        this.zoomAnimator.startAnimation(200L);

    }

    public LoadMoreRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A value of -1 means not set. When lastTouchY is -1, ACTION_MOVE takes it again from the
     * active pointer.
     */
    int activePointerId = -1;
    float lastTouchY = -1;
    float zoomScale = -1;
    float maxZoomScale = -1;

    //记录触摸点的下标，防止多点触控时滑动错位
    private void onPointerUp(MotionEvent ev) {
        // The pointer index sits in the action's high bits, so the shift extracts it. If the
        // pointer at that index is the tracked pointer and is not the first one, tracking moves to
        // pointer 0 and its Y.
        int pointerIndex = ev.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId && pointerIndex != 0) {
            lastTouchY = ev.getY(0);
            activePointerId = ev.getPointerId(0);
        }
    }

    //重置滑动状态，防止应为错误状态导致的滑动问题
    private void resetTouchState() {
        activePointerId = -1;
        lastTouchY = -1;
        zoomScale = -1;
        maxZoomScale = -1;
    }

    public ImageView getHeaderView() {
        return headerView;
    }

    //设置Heard视图大小
    public void setHeaderViewSize(int width, int height) {
        // Creates AbsListView params only when the container has none yet.
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        headerContainer.setLayoutParams(params);
        // Every zoom ratio divides by this, so a positive height must be set before the header is
        // dragged.
        headerHeight = height;



    }

    //设置添加列表的阴影效果
    public void setShadow(int resource) {
        shadowView.setBackgroundResource(resource);
    }

    //Heard初始化
    public void headInit(Context mContext) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        // The full display height in pixels is the limit for stretching.
        headerMaxHeight = localDisplayMetrics.heightPixels;
        headerContainer = new FrameLayout(mContext);
        headerView = new ImageView(mContext);
        shadowView = new ImageView(mContext);
        headerContainer.addView(headerView);
        // The shadow is added second, so the FrameLayout draws it above the header image.
        headerContainer.addView(shadowView);
        // onTouchEvent and animateHeaderReset call this animator, so headInit must run before any
        // touch when headTouch is true.
        zoomAnimator = new HeaderZoomAnimator();
    }

    private void initView(final Context context) {
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.list_foot_loading, null);
        super.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i("height___+++:", "hao");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fires only with a listener set, auto loading enabled and no load in progress.
                if (loadMoreListener != null && autoLoadMoreEnabled && !loadingMore) {

                    // Only downward scrolls (dy > 0) can trigger a load.
                    if (dy > 0) {
                        int lastVisibleItemPosition = getLastVisiblePosition();
                        // Matches when the last adapter position is visible. With 20 wrapped items
                        // and the footer the count is 21, so position 20 triggers.
                        if (lastVisibleItemPosition + 1 == getAdapter().getItemCount()) {
                            // The flag is set before the listener runs, so scroll events during
                            // the load cannot fire it again.
                            setLoadingMore(true);
                            lastLoadPosition = lastVisibleItemPosition;
                            loadMoreListener.onLoadMore();
                            showLoaMore();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("mmm", "" + (ev.getAction() & MotionEvent.ACTION_MASK));
        // With headTouch false, every event goes straight to the default RecyclerView handling.
        if (headTouch) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    resetTouchState();
                    animateHeaderReset();
                    break;
                //多指触点按下
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Checks the tracked pointer, then takes lastTouchY from it, so adding a
                    // finger does not jump the header.
                    onPointerUp(ev);
                    lastTouchY = ev.getY(ev.findPointerIndex(activePointerId));
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_OUTSIDE:
                    // A new touch stops a running reset; run() returns on its next posted frame.
                    if (!zoomAnimator.isFinished() ) {
                        zoomAnimator.abortAnimation();
                    }
                    lastTouchY = ev.getY();
                    activePointerId = ev.getPointerId(0);

                    //Heard最大拉伸数值
                    maxZoomScale = (float) headerMaxHeight / headerHeight;

                    //当前的拉伸数值
                    zoomScale = (float) headerContainer.getBottom() / headerHeight;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d("mmm", "mActivePointerId" + activePointerId);
                    int pointerIndex1 = ev.findPointerIndex(activePointerId);
                    if (pointerIndex1 == -1) {
                        Log.e("PullToZoomListView", "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    } else {

                        if (lastTouchY == -1) {
                            //这么写为了响应多点操作时，情况lastY值
                            lastTouchY = ev.getY(pointerIndex1);

                        }
                        // Stretching only happens while the header bottom is at or below its base
                        // height, meaning the header is fully shown.
                        if (headerContainer.getBottom() >= (headerHeight)) {
                            ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
                            // Only half of the finger movement is applied. With a 400 px header,
                            // bottom 400, zoomScale 1.0 and an 80 px drag: (80 + 400) / 400 = 1.2,
                            // then (1.2 - 1.0) / 2 + 1.0 = 1.1, so the height becomes 440.
                            float newZoom = (((ev.getY(pointerIndex1) - lastTouchY + headerContainer.getBottom()) / headerHeight - zoomScale) / 2 + zoomScale);
                            // Pushing up while the header is at base size pins its height and lets
                            // the list scroll normally.
                            if (zoomScale <= 1.0 && newZoom < zoomScale) {
                                layoutParams.height = headerHeight;
                                headerContainer.setLayoutParams(layoutParams);
                                return super.onTouchEvent(ev);
                            }
                            // Clamped to the range 1 to maxZoomScale.
                            zoomScale = Math.min(Math.max(newZoom, 1.0f), maxZoomScale);
                            layoutParams.height = (int) (headerHeight * (zoomScale));
                            if (layoutParams.height < headerMaxHeight) {
                                headerContainer.setLayoutParams(layoutParams);
                            }
                            lastTouchY = ev.getY(pointerIndex1);
                            // The move is consumed so the list does not scroll while the header
                            // stretches.
                            return true;
                        }
                        // Updated even without stretching, so the next delta is measured from the
                        // newest point.
                        lastTouchY = ev.getY(pointerIndex1);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetTouchState();
                    animateHeaderReset();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void showLoaMore() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_foot_loading, null);
        view.setVisibility(View.VISIBLE);
    }

    public void addHeaderView(int layoutResId) {
    }

    public void setHeaderEnable(boolean enable) {
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        autoLoadMoreEnabled = enable;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    //加载更多Item回调借口
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            // After this, getAdapter() returns the wrapper, so addData, deletData and
            // notifyMoreFinish report positions in the wrapper's numbering, including header and
            // footer.
            wrapperAdapter = new LoadMoreAdapter(adapter);
        } else {
            wrapperAdapter = null;
        }
        // With a null argument, the wrapper is cleared. Passing true to swapAdapter
        // removes and recycles the existing views.
        swapAdapter(wrapperAdapter, true);
    }

    /**
     * With enable false, the footer leaves getItemCount, and its removal is reported at
     * lastLoadPosition. Either way, loadingMore is cleared so a later scroll can load again.
     */
    public void notifyMoreFinish(boolean enable) {
        setAutoLoadMoreEnable(enable);
        if (!enable) {
            getAdapter().notifyItemRemoved(lastLoadPosition);
        }
        loadingMore = false;
    }

    public void addData(int position) {
        getAdapter().notifyItemInserted(position);
    }

    public void deletData(int position) {
        getAdapter().notifyItemRemoved(position);
    }

    public void switchLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // The first visible position is read from the old manager before the swap, then restored
        // on the new one.
        int lastPostion = getFirstVisiblePosition();
        setLayoutManager(layoutManager);
        getLayoutManager().scrollToPosition(lastPostion);
    }

    private int getFirstVisiblePosition() {
        int position;
        // GridLayoutManager extends LinearLayoutManager, so grids also match this first test.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // A staggered grid reports one first-visible position per span; the smallest is used.
            int[] lastPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
            position = getMinPosition(lastPositions);
        } else {
            position = 0;
        }
        return position;
    }

    /**
     * An empty array returns Integer.MAX_VALUE.
     */
    private int getMinPosition(int[] positions) {
        int size = positions.length;
        int minPosition = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            minPosition = Math.min(minPosition, positions[i]);
        }
        return minPosition;
    }


    /**
     * Wraps the caller's adapter. View type 1 is the header at position 0 (needs headerEnabled and
     * a positive headerResId) and type 2 is the footer at the last position (needs
     * autoLoadMoreEnabled). Other items get type 3 for linear or grid managers, 4 for staggered
     * and 0 otherwise. Those types are handed to the wrapped adapter's onCreateViewHolder in place
     * of its own view types.
     */
    public
    class LoadMoreAdapter extends Adapter<RecyclerView.ViewHolder> {
        private RecyclerView.Adapter wrappedAdapter;
        private boolean headerEnabled;
        private int headerResId;

        public LoadMoreAdapter(RecyclerView.Adapter adapter) {
            wrappedAdapter = adapter;
        }

        @Override
        public int getItemViewType(int position) {
            //这里灵活处理，添加HeaderView
            int headerPosition = 0;
            int footerPosition = getItemCount() - 1;
            if (headerPosition == position && headerEnabled && headerResId > 0) {
                return 1;
            } else if (footerPosition == position && autoLoadMoreEnabled) {
                return 2;
            } else if (getLayoutManager() instanceof LinearLayoutManager) {
                return 3;
            } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                return 4;
            }
            return 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(headerResId, parent, false));
            } else if (viewType == 2) {
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_foot_loading, parent, false));
            }
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType != 2 && viewType != 1) {
                // Positions shift down by one when a header is enabled, so wrapper position 3
                // binds wrapped item 2.
                wrappedAdapter.onBindViewHolder(holder, headerEnabled ? position - 1 : position);
            }

        }

        @Override
        public int getItemCount() {
            // Adds one slot each for footer and header. For example, 10 items with both give 12,
            // and the footer is at 11.
            int itemCount = wrappedAdapter.getItemCount();
            if (autoLoadMoreEnabled) {
                itemCount += 1;
            }
            if (headerEnabled) {
                itemCount += 1;
            }
            return itemCount;
        }

        public void setHeaderEnable(boolean enabled) {
            this.headerEnabled = enabled;
        }

        public void addHeaderView(int layoutResId) {
            this.headerResId = layoutResId;
        }

        public int getmHeaderResId() {
            return headerResId;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public void setScroll() {
        requestLayout();
    }

    //最后一个可见条目的位置
    public int getLastVisiblePosition() {
        int position;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // One last-visible position per span; the largest is used.
            int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
            position = getMaxPosition(lastPositions);
        } else {
            // For other layout managers, the last item is treated as visible.
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    /**
     * An empty array returns Integer.MIN_VALUE.
     */
    private int getMaxPosition(int[] positions) {
        int size = positions.length;
        int maxPosition = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            maxPosition = Math.max(maxPosition, positions[i]);
        }
        return maxPosition;

    }


    //zoom的计算
    class HeaderZoomAnimator implements Runnable {
        boolean finished = true;
        long duration;
        float startScale;
        long startTime;

        public void abortAnimation() {
            finished = true;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            // Nothing is done when the animation was aborted or the header was not stretched when
            // it started.
            if (finished || startScale <= 1.0D) {
                return;
            }
            // Elapsed time comes from uptimeMillis, the time since boot excluding deep sleep.
            // startAnimation must read the same clock.
            float elapsed = (float) SystemClock.uptimeMillis() - (float) startTime;
            float fraction = elapsed / (float) duration;
            // Example: startScale 1.5 at fraction 0.5 gives 1.5 - 0.5 × 0.96875 = 1.015625. Once
            // fraction reaches 1, scale is at most 1 and the loop stops.
            float scale = startScale - (startScale - 1.0F) * ZOOM_INTERPOLATOR.getInterpolation(fraction);
            ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();


            if (scale > 1.0F) {

                Log.d("mmm", "scale>1.0");

                layoutParams.height = headerHeight;

                layoutParams.height = (int) (headerHeight * scale);
                headerContainer.setLayoutParams(layoutParams);

                // Reposting keeps the animation running on the UI thread until scale drops to 1 or
                // less.
                post(this);
                return;
            }
            finished = true;
        }

        public void startAnimation(long durationMillis) {
            startTime = SystemClock.uptimeMillis();
            duration = durationMillis;
            // This is float division, as in the touch code. A bottom of 450 with a height of 300
            // gives 1.5.
            startScale = (float) headerContainer.getBottom() / headerHeight;
            finished = false;
            post(this);
        }
    }
}
