/*
 * Shows ParitiesSettingBean entries in a RecyclerView, each as a row with name, money and time
 * text from item_parities_setting. There is a single view type, so every position is bound as a
 * ParitiesHolder. A tap on a row reports its position to the ItemClickListener set on the adapter.
 */
package com.brasatia.qiyifinance.activity.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.manage.bean.ParitiesSettingBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class ParitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ParitiesSettingBean> items;
    private ItemClickListener itemClickListener;

    /**
     * This is the only view type. Its value 1 is both what getItemViewType returns and the single
     * case that onCreateViewHolder handles.
     */
    private final int itemViewType = 1;

    public ParitiesAdapter(Context context, List<ParitiesSettingBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than itemViewType would leave holder null, but getItemViewType never
        // returns any other type.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case itemViewType:
                view = inflater.inflate(R.layout.item_parities_setting, viewGroup, false);
                holder = new ParitiesHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The bean is taken by position from the caller's list, so that list must not shrink
        // without the adapter being notified.
        final ParitiesSettingBean bean = items.get(position);
        if (viewHolder instanceof ParitiesHolder) {
            ParitiesHolder bodyHolder = (ParitiesHolder) viewHolder;
            bodyHolder.nameView.setText(bean.getName());
            bodyHolder.moneyView.setText(bean.getMoney());
            bodyHolder.timeView.setText(bean.getTime());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemViewType;
    }

    /**
     * Returns the listener that is currently set, or null if none has been set.
     */
    public ItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }


    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the three text views once per holder and registers itself as the row's click
     * handler.
     */
    public class ParitiesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView = null;
        private TextView moneyView = null;
        private TextView timeView = null;

        public ParitiesHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_parities_name);
            moneyView = (TextView) itemView.findViewById(R.id.item_parities_money);
            timeView = (TextView) itemView.findViewById(R.id.item_parities_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The position is read at click time, so it reflects where the row is now, not
                // where it was first bound.
                itemClickListener.onItemClick(v, getPosition());
            }
        }
    }

}
