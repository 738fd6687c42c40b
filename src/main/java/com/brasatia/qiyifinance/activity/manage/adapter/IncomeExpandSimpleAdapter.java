/*
 * Shows IncomeExpandBean rows in a RecyclerView, each with a name and, when the bean has children,
 * a nested ListView of them. Unlike a footer-aware list, every position here is a body row.
 * Binding a row creates an IncomeExpandAdapter for its children and then sizes the nested ListView
 * with setListViewHeight. Clicks on rows and on child rows go out through ItemClickListener and
 * ChildItemClickListener.
 */
package com.brasatia.qiyifinance.activity.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.IncomeExpandBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class IncomeExpandSimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<IncomeExpandBean> items;
    private ItemClickListener itemClickListener;
    private ChildItemClickListener childItemClickListener;
    /**
     * This is the only view type. getItemViewType always returns it, so the switch in
     * onCreateViewHolder always builds a BodyHolder.
     */
    private final int bodyViewType = 0;

    public IncomeExpandSimpleAdapter(Context context, List<IncomeExpandBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case bodyViewType:
                view = inflater.inflate(R.layout.item_manage, viewGroup, false);
                holder = new BodyHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The instanceof check always passes here, because onCreateViewHolder creates only
        // BodyHolder instances.
        final IncomeExpandBean bean = items.get(position);
        if (viewHolder instanceof BodyHolder) {
            BodyHolder bodyHolder = (BodyHolder) viewHolder;
            bodyHolder.nameView.setText(bean.getName());
            // When getChild() is null the child list is hidden and its adapter cleared, so a recycled
            // holder does not keep its earlier children.
            if (bean.getChild() != null) {
                bodyHolder.childListView.setVisibility(View.VISIBLE);
                IncomeExpandAdapter mAdapter = new IncomeExpandAdapter(context, bean.getChild());
                bodyHolder.childListView.setAdapter(mAdapter);
                setListViewHeight(bodyHolder.childListView);
            } else {
                bodyHolder.childListView.setVisibility(View.GONE);
                bodyHolder.childListView.setAdapter(null);
            }
            // This listener is set again on every bind so that a recycled holder reports the bean
            // of its current row; the position it reports is the index inside the nested list.
            bodyHolder.childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (childItemClickListener != null) {
                        childItemClickListener.onChildItemClick(view, bean, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return bodyViewType;
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnChildItemClickListener(ChildItemClickListener onChildItemClickListener) {
        this.childItemClickListener = onChildItemClickListener;
    }


    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    public interface ChildItemClickListener {
        void onChildItemClick(View view, IncomeExpandBean bean, int position);
    }

    /**
     * 删除当前item
     */
    public void removeBean(IncomeExpandBean bean) {
        // Compares by inout category id and calls equals on the given bean's id, so that id must
        // be non-null. The list shared with the caller is changed in place, and the whole
        // RecyclerView is then redrawn.
        for (int i = 0; i < items.size(); i++) {
            if (bean.getInout_category_id().equals(items.get(i).getInout_category_id())) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the name view and child list from item_manage once per holder. A tap on the row
     * reports the holder's current position to itemClickListener when one is set.
     */
    public class BodyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView = null;
        private ListView childListView = null;

        public BodyHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_manage_name);
            childListView = (ListView) itemView.findViewById(R.id.item_manage_lv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Sets the ListView's height to the total measured height of its rows plus one divider between
     * each pair of rows. Example: 4 rows of 30 px with 1 px dividers give 120 + 3 = 123. An empty
     * adapter gives 0, and a null adapter leaves the height unchanged.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int height = 0;

            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // Passing 0 for both specs makes them unspecified, so each row reports its natural
                // height.
                listItem.measure(0, 0);
                height += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int totalHeight = height + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            params.height = totalHeight;
            listView.setLayoutParams(params);
        }
    }
}
