/*
 * Shows ProjectBean names in a RecyclerView and can end the list with a load-more footer.
 * getItemViewType marks the last entry in items as the footer when its project id is null, so
 * callers add a footer by appending such a placeholder bean. A tap on the footer calls
 * LoadMoreListener.onLoad and switches the footer to its loading view until the footer is bound
 * again. A tap on a body row reports its position to ItemClickListener.
 */
package com.brasatia.qiyifinance.activity.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.ProjectBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference. Items the caller appends appear after the adapter is
     * notified, and the placeholder footer must stay last.
     */
    private List<ProjectBean> items;
    private ItemClickListener itemClickListener;
    private LoadMoreListener loadMoreListener;
    /**
     * These two constants are what getItemViewType returns and what onCreateViewHolder switches
     * on, so they must stay distinct.
     */
    private final int bodyViewType = 0;
    private final int footViewType = 1;


    public ProjectAdapter(Context context, List<ProjectBean> list, LoadMoreListener inter) {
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
        final ProjectBean bean = items.get(position);
        if (viewHolder instanceof BodyHolder) {
            BodyHolder bodyHolder = (BodyHolder) viewHolder;
            bodyHolder.nameView.setText(bean.getProject_name());
        }else{
            // Every bind resets the footer to show load-more and hide loading, because a recycled
            // footer may still be showing the loading view from an earlier tap.
            final FootHolder footHolder = (FootHolder) viewHolder;
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.loadMoreView.setVisibility(View.VISIBLE);
            footHolder.loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onLoad is called first and then the footer switches to loading. The footer
                    // goes back to load-more only when onBindViewHolder runs for it again, for
                    // example after the list is refreshed.
                    loadMoreListener.onLoad();
                    footHolder.loadMoreView.setVisibility(View.GONE);
                    footHolder.loadingView.setVisibility(View.VISIBLE);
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
        // Example: for 11 entries where items.get(10) has a null project id, position 10 is the
        // footer. A null project id at any position other than the last is still shown as a body
        // row.
        if ((position == items.size() - 1) && items.get(position).getProject_id() == null) {
            return footViewType;
        } else {
            return bodyViewType;
        }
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

    public interface LoadMoreListener {
        void onLoad();
    }

    /**
     * Looks up the name view from item_manage once per holder. A tap on the row reports the
     * holder's position to itemClickListener when one is set.
     */
    public class BodyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView = null;

        public BodyHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_manage_name);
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

}
