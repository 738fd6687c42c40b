/*
 * Shows account detail entries as tappable rows, with an optional load-more footer at the end. The
 * footer is a real element of detailList, counted by getItemCount, which getItemViewType marks
 * when it is the last item and passes the detail-id check. onCreateViewHolder inflates one layout
 * per view type and onBindViewHolder fills it from the bean at that position. Taps go out through
 * DetailListener: a body row reports its bean, and the footer requests a load and then shows its
 * loading view.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyiplus.R;

import java.util.List;
import java.util.Map;

public class AccountDetailAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_BODY = 0;
    private final int TYPE_FOOT = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<AccountDetailBean> detailList;
    private DetailListener listener;
    private Map<Integer, String> typeNames;
    /**
     * Resolved once here so that binding a row does not look the colors up again.
     */
    private int redColor;
    private int greenColor;
    public AccountDetailAdapter2(Context context, List<AccountDetailBean> list, DetailListener listener,
                                 Map<Integer, String> typeName) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.detailList = list;
        this.listener = listener;
        this.typeNames = typeName;
        this.redColor = context.getResources().getColor(R.color.red_theme);
        this.greenColor = context.getResources().getColor(R.color.green_theme);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_BODY:
                View bodyView = inflater.inflate(R.layout.item_balance_data_list, viewGroup, false);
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
        // Read for every position, including the footer, because the footer row is itself a bean
        // in detailList.
        final AccountDetailBean bean = detailList.get(position);
        if (viewHolder instanceof BodyHolder) {
            BodyHolder bodyHolder = (BodyHolder) viewHolder;
            // Only detail type "27" appends the remark after the date. Any other type shows the
            // date alone. The detail type is the receiver of equals, so it must be non-null for
            // body rows.
            if (bean.getDetailType().equals("27")) {
                bodyHolder.msgView.setText(bean.getDetailDate()+" "+bean.getRemark());
            } else {
                bodyHolder.msgView.setText(bean.getDetailDate());
            }
            bodyHolder.titleView.setText(bean.getCategoryName());
            bodyHolder.amountView.setText(bean.getAmount());
            // The constant is the receiver here, so a null inout type falls through to red. Only
            // "0" gives green.
            if ("0".equals(bean.getInoutType())) {
                bodyHolder.amountView.setTextColor(greenColor);//绿色
            } else {
                bodyHolder.amountView.setTextColor(redColor);//红色
            }
            // A new listener is set on every bind so that it captures this position's bean.
            // Rebinding a recycled holder replaces the listener along with its old bean.
            bodyHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(bean);
                }
            });
        } else if (viewHolder instanceof FootHolder) {
            final FootHolder footHolder = (FootHolder) viewHolder;
            // Holders are recycled, so each bind resets the footer to its tappable state even if
            // an earlier tap left it showing the loading view.
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.contentView.setVisibility(View.VISIBLE);
            footHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The load request goes out first. The footer then shows its loading view
                    // until it is bound again.
                    listener.onLoad();
                    footHolder.contentView.setVisibility(View.GONE);
                    footHolder.loadingView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return detailList.size();
    }

    /**
     * Only the final position can be a footer. With five items, positions 0 to 3 are always body
     * rows and only position 4 is tested.
     */
    @Override
    public int getItemViewType(int position) {
        // the last item with an empty detail id acts as the load-more footer
        return (position == detailList.size() - 1 && detailList.get(position).getDetailId() == "") ?
                TYPE_FOOT : TYPE_BODY;
    }

    public class BodyHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView msgView;
        TextView amountView;
        View contentLayout;

        public BodyHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtv_title);
            msgView = itemView.findViewById(R.id.txtv_msg);
            amountView = itemView.findViewById(R.id.txtv_num);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.lay_content);
        }
    }

    /**
     * Relies on the footer layout's child order: child 0 is the tappable content and child 1 the
     * loading indicator. The root must be a ViewGroup.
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

    /**
     * onLoad is called on a footer tap. onItemClick is called with the bean of the tapped body
     * row.
     */
    public interface DetailListener{
        void onLoad();
        void onItemClick(AccountDetailBean bean);
    }
}
