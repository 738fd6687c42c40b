/*
 * Shows IncomeExpandBean rows in a RecyclerView, each with a name and an optional nested ListView
 * of child entries, and can also show a load-more footer. The footer has no slot of its own.
 * getItemViewType treats the last entry in items as the footer when its inout category id is null,
 * so callers get a footer by appending such a placeholder bean. Each time a body row is bound, it
 * gets a new IncomeExpandAdapter for its children, and setListViewHeight then stretches the nested
 * ListView to fit those children. Clicks on rows, on child rows and on the footer are passed out
 * through the three listener interfaces.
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

public class IncomeExpandAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference, so removeBean's in-place removals also change the
     * caller's list.
     */
    private List<IncomeExpandBean> items;
    private ItemClickListener itemClickListener;
    private ChildItemClickListener childItemClickListener;
    private LoadMoreListener loadMoreListener;
    /**
     * These two constants are what getItemViewType returns and what onCreateViewHolder switches
     * on, so they must stay distinct.
     */
    private final int bodyViewType = 0;
    private final int footViewType = 1;

    public IncomeExpandAdapter2(Context context, List<IncomeExpandBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = list;
    }

    /**
     * This is the only constructor that sets loadMoreListener, which the footer's click handler
     * calls.
     */
    public IncomeExpandAdapter2(Context context, List<IncomeExpandBean> list, LoadMoreListener inter) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = list;
        loadMoreListener = inter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // The layout is chosen from the type given by getItemViewType; for any other value, holder
        // is returned as null.
        switch (viewType) {
            case bodyViewType:
                view = inflater.inflate(R.layout.item_manage, viewGroup, false);
                holder = new BodyHolder(view);
                break;
            case footViewType:
                view = inflater.inflate(R.layout.item_load_more_foot, viewGroup, false);
                holder = new FootHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The bean is fetched before the holder type is checked, so the footer position must also
        // have an entry in items.
        final IncomeExpandBean bean = items.get(position);
        if (viewHolder instanceof BodyHolder) {
            BodyHolder bodyHolder = (BodyHolder) viewHolder;
            bodyHolder.nameView.setText(bean.getName());
            // When getChild() is null the child list is hidden and its adapter cleared, so a
            // recycled holder does not keep the visibility and adapter from its earlier bind.
            if (bean.getChild() != null) {
                bodyHolder.childListView.setVisibility(View.VISIBLE);
                IncomeExpandAdapter mAdapter = new IncomeExpandAdapter(context, bean.getChild());
                bodyHolder.childListView.setAdapter(mAdapter);
                setListViewHeight(bodyHolder.childListView);
            } else {
                bodyHolder.childListView.setVisibility(View.GONE);
                bodyHolder.childListView.setAdapter(null);
            }
            // This listener is set again on every bind so that it captures this row's bean; the
            // position it reports is the index inside the nested list, not inside items.
            bodyHolder.childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (childItemClickListener != null) {
                        childItemClickListener.onChildItemClick(view, bean, position);
                    }
                }
            });
        } else {
            // Every bind resets the footer to its idle look, with load-more visible and loading
            // hidden, because a recycled footer may still be showing the loading view.
            final FootHolder footHolder = (FootHolder) viewHolder;
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.loadMoreView.setVisibility(View.VISIBLE);
            footHolder.loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onLoad is called first and then the footer switches to loading; it goes back
                    // to load-more only when it is bound again.
                    loadMoreListener.onLoad();
                    footHolder.loadMoreView.setVisibility(View.GONE);
                    footHolder.loadingView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // This count includes the footer placeholder, because that placeholder is an entry in
        // items.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 entries where items.get(4) has a null id, position 4 is the footer and
        // positions 0 to 3 are body rows. A null id at any earlier position still gives a body
        // row.
        if ((position == items.size() - 1) && items.get(position).getInout_category_id() == null) {
            return footViewType;
        } else {
            return bodyViewType;
        }
    }

    /**
     * 删除当前item
     */
    public void removeBean(IncomeExpandBean bean) {
        // Matching is by inout category id, and equals is called on the given bean's id, so that
        // id must be non-null. A matching entry is removed in place, and notifyDataSetChanged then
        // redraws the whole list.
        for (int i = 0; i < items.size(); i++) {
            if (bean.getInout_category_id().equals(items.get(i).getInout_category_id())) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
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

    public interface LoadMoreListener {
        void onLoad();
    }

    /**
     * Holds the name view and the nested child list from item_manage. A click on the row reports
     * the holder's position to itemClickListener, if one is set.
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
     * The two views are taken from item_load_more_foot by child index, so that layout must keep
     * the load-more view first and the loading view second.
     */
    public class FootHolder extends RecyclerView.ViewHolder {
        View loadMoreView;
        View loadingView;

        public FootHolder(View itemView) {
            super(itemView);
            loadMoreView = ((ViewGroup)itemView).getChildAt(0);
            loadingView = ((ViewGroup)itemView).getChildAt(1);
        }
    }

    /**
     * Gives the nested ListView a fixed height equal to the sum of its rows plus the dividers
     * between them, so that it shows every row at once. Example: 3 rows of 40 px with 2 px
     * dividers give 120 + 2 × 2 = 124. With no rows, Math.max keeps the divider term at 0, so the
     * height is 0. Without an adapter, nothing changes.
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
