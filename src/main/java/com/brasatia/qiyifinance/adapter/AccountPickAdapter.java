/*
 * Lists accounts by name for picking, with a load-more footer in the last row when the final
 * AccountBean has a null account id. The footer is a real list element, so getItemCount counts it
 * and onBindViewHolder reads its bean too. onCreateViewHolder picks the layout by view type and
 * onBindViewHolder fills it. AccountPickListener receives either the tapped account or the load
 * request.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.AccountBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class AccountPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_BODY = 0;
    private final int TYPE_FOOT = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<AccountBean> accountList;
    private AccountPickListener listener;

    public AccountPickAdapter(Context context, List<AccountBean> list, AccountPickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.accountList = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_BODY:
                View bodyView = inflater.inflate(R.layout.item_account_pick_list, viewGroup, false);
                holder = new BodyHolder(bodyView);
                break;
            case TYPE_FOOT:
                View footView = inflater.inflate(R.layout.item_load_more_foot, viewGroup, false);
                holder = new FootHolder(footView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Read before the type check, so the footer position must also hold a bean.
        final AccountBean bean = accountList.get(position);
        if (viewHolder instanceof BodyHolder) {
            BodyHolder bodyHolder = (BodyHolder) viewHolder;
            bodyHolder.titleView.setText(bean.getName());
            // Only the title text is clickable, not the whole row. The listener captures this
            // position's bean and is replaced on each rebind.
            bodyHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(bean);
                }
            });
        } else {
            // Any holder that is not a BodyHolder is treated as the footer. The cast relies on
            // onCreateViewHolder producing only these two holder types.
            final FootHolder footHolder = (FootHolder) viewHolder;
            // Reset on every bind because a recycled footer may still show the loading view from
            // an earlier tap.
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.contentView.setVisibility(View.VISIBLE);
            footHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The load request is sent before the footer switches to its loading view,
                    // which stays until the footer is bound again.
                    listener.onLoad();
                    footHolder.contentView.setVisibility(View.GONE);
                    footHolder.loadingView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return accountList.size();
    }

    /**
     * With three accounts where the last has a null id, positions 0 and 1 are bodies and 2 is the
     * footer. A non-null id at the end makes every row a body.
     */
    @Override
    public int getItemViewType(int position) {
        // the last item without an account id acts as the load-more footer
        return (position == accountList.size() - 1 && accountList.get(position).getAccountId() == null) ?
                TYPE_FOOT : TYPE_BODY;
    }

    public class BodyHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public BodyHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtv_title);
        }
    }

    /**
     * Child 0 of the footer root is the tappable content and child 1 the loading view, so the
     * layout's child order must hold.
     */
    public class FootHolder extends RecyclerView.ViewHolder {
        View contentView;
        View loadingView;

        public FootHolder(View itemView) {
            super(itemView);
            contentView = ((ViewGroup)itemView).getChildAt(0);
            loadingView = ((ViewGroup)itemView).getChildAt(1);
        }
    }

    public interface AccountPickListener{
        void onLoad();
        void onClick(AccountBean bean);
    }
}
