/*
 * Wraps one RecyclerView row and finds its child views by id, caching each lookup in a SparseArray
 * so that later binds of the same row skip findViewById; every setter helper except
 * setImage(ImageView, int) goes through getView and shares that cache.
 */
package com.brasatia.qiyiplus.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> viewCache = null;

    public CommonViewHolder(View itemView) {
        super(itemView);
        //可以防止空指针异常
        viewCache = new SparseArray<>();
    }

    /**
     * T is inferred from the caller's variable, so the cast is unchecked and a wrong view class
     * fails with ClassCastException at the caller's assignment; an id not found caches null, and
     * get then misses it again, so the search repeats on every call.
     */
    public <T> T getView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId,view);
        }
        return (T) view;
    }

    /** 设置 TextView 文本 */
    public void setText(int textViewId, String content) {
        TextView tv = getView(textViewId);
        tv.setText(content);
    }

    /** 设置 ImageView 图片 */
    public void setImage(ImageView iv, int imageId) {
        iv.setImageResource(imageId);
    }

    public void setImage(int imgId, int imageId) {
        ImageView iv = getView(imgId);
        iv.setImageResource(imageId);
    }

    /** 设置点击监听 */
    public void setOnClick(int viewid, View.OnClickListener clickListener) {
        View view = getView(viewid);
        view.setOnClickListener(clickListener);
    }
}
