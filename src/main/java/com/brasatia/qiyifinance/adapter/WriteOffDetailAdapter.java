/*
 * Shows a read-only list of WiteOffDetailBean entries, each row giving a detail type label, date
 * and amount. Every position uses the single item_write_of_detail view type, and onBindViewHolder
 * passes the bean to the holder's setHolderContent. Row clicks are forwarded with their position
 * to an optional WriteOffItemClickListener. The bean list is the caller's own and is held by
 * reference.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.WiteOffDetailBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class WriteOffDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<WiteOffDetailBean> beans;
    private WriteOffItemClickListener itemClickListener;

    private final int typeNormal = 0;

    public WriteOffDetailAdapter(Context context, List<WiteOffDetailBean> list) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        beans = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View inflatedView = null;
        // Only view type 0 is handled; getItemViewType returns nothing else, and any other type
        // would leave holder null.
        switch (viewType) {
            case typeNormal://0
                inflatedView = inflater.inflate(R.layout.item_write_of_detail, viewGroup, false);
                holder = new WriteOffViewHolder(inflatedView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final WiteOffDetailBean bean = beans.get(position);

        if (viewHolder instanceof WriteOffViewHolder) {
            final WriteOffViewHolder bodyHolder = (WriteOffViewHolder) viewHolder;
            bodyHolder.setHolderContent(beans.get(position));

        }
    }

    @Override
    public int getItemViewType(int position) {
        return typeNormal;
    }

    @Override
    public int getItemCount() {
        // Sized straight from the caller's list, so RecyclerView needs a notify call after that
        // list changes.
        return beans.size();
    }

    public WriteOffItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(WriteOffItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * 正常item
     */
    public class WriteOffViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView typeView;
        TextView dateView;
        TextView numberView;

        public WriteOffViewHolder(View itemView) {
            super(itemView);
            typeView = null;
            dateView = null;
            numberView = null;

            typeView = (TextView) itemView.findViewById(R.id.textv_type);
            dateView = (TextView) itemView.findViewById(R.id.textv_date);
            numberView = (TextView) itemView.findViewById(R.id.txtv_number);
            // The holder handles its own row clicks in onClick below.
            itemView.setOnClickListener(this);
        }

        public void setHolderContent(WiteOffDetailBean witeOffDetailBean) {
            // A null bean leaves the views as they were, so a recycled holder keeps the previous
            // row's text.
            if (null != witeOffDetailBean) {
                typeView.setText(witeOffDetailBean.getDetailTypeLable());
                dateView.setText(witeOffDetailBean.getDetailDate());
                numberView.setText(witeOffDetailBean.getAmount());
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getPosition() is the holder's inherited RecyclerView method and gives this row's
                // position; without a listener the click is ignored.
                itemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public interface WriteOffItemClickListener {

        /**
         * Receives the clicked row view and that row's position in the list.
         */
        void onItemClick(View view, int position);
    }

}
