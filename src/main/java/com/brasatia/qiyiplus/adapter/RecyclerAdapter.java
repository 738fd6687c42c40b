/*
 * Base adapter. Subclasses supply the layout id for each view type and fill each row in convert,
 * while this class inflates rows, binds them and routes row clicks to an optional listener.
 */
package com.brasatia.qiyiplus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用 RecyclerView 适配器：子类给出条目布局并绑定数据，条目点击回调 OnItemClickListener
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    private Context context;
    /**
     * The list is stored as passed, so changes to it appear only after the usual notify calls;
     * null is allowed and counts as empty.
     */
    private List<T> dataList;
    private OnItemClickListener itemClickListener;

    public RecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public abstract void convert(CommonViewHolder holder, T entity, int position);

    public abstract int getLayoutViewId(int viewType);

    public void setOnRecyclerViewItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getLayoutViewId(viewType), parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, final int position) {
        convert(holder, dataList.get(position), position);
        // Every bind sets a fresh listener, so a recycled view reports its latest position. The
        // listener field is read at click time, so a listener set after binding still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
