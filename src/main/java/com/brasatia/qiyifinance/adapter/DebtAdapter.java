/*
 * Displays retained account balances as a sectioned list. Each DataItemBean is either a tag row
 * showing only a section title or a body row with a name and a colored cutoff balance. isTag
 * drives getItemViewType, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it from the bean at the same position. Nothing here handles clicks or paging.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.AccountRetainBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class DebtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_BODY = 0;
    private final int TYPE_TAG = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<AccountRetainBean.DataBean.DataItemBean> debtList;


    private int redColor;
    private int greenColor;
    /**
     * Gray is used both as the fallback color and for rows with no balance.
     */
    private int grayColor;
    public DebtAdapter(Context context, List<AccountRetainBean.DataBean.DataItemBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.debtList = list;
        this.redColor = context.getResources().getColor(R.color.red_theme);
        this.greenColor = context.getResources().getColor(R.color.green_theme);
        this.grayColor = context.getResources().getColor(R.color.black_color_80);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_BODY:
                View bodyView = inflater.inflate(R.layout.item_debt_list, viewGroup, false);
                holder = new DebtHolder(bodyView);
                break;
            case TYPE_TAG:
                View footView = inflater.inflate(R.layout.item_debt_tag_list, viewGroup, false);
                holder = new TagHolder(footView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Shared by both row types. The holder class decides which fields are used.
        final AccountRetainBean.DataBean.DataItemBean bean = debtList.get(position);
        if (viewHolder instanceof DebtHolder) {
            DebtHolder bodyHolder = (DebtHolder) viewHolder;
            // A null name skips the title update.
            if (bean.getName() != null)
                bodyHolder.titleView.setText(bean.getName());
            if (bean.getCutoff_balance() != null) {
                // An empty balance is shown as "0". A null balance clears the text.
                if (bean.getCutoff_balance().equals(""))
                    bodyHolder.valueView.setText("0");
                else
                    bodyHolder.valueView.setText(bean.getCutoff_balance());
                // Colors are matched as whole words, "red" and "green". A null or any other value
                // gives gray. For example, a balance of "" with color "green" is shown as "0" in
                // green.
                if (bean.getColor() != null && bean.getColor().equals("red"))
                    bodyHolder.valueView.setTextColor(redColor);
                else if (bean.getColor() != null && bean.getColor().equals("green"))
                    bodyHolder.valueView.setTextColor(greenColor);
                else
                    bodyHolder.valueView.setTextColor(grayColor);
            } else {
                // Gray is set here too, so a recycled row does not keep the previous row's value
                // color.
                bodyHolder.valueView.setText("");
                bodyHolder.valueView.setTextColor(grayColor);
            }
        } else {
            final TagHolder footHolder = (TagHolder) viewHolder;
            if (bean.getName() != null)
                footHolder.titleView.setText(bean.getName());
            // Tag rows in this adapter show no total, so the number view is hidden on every bind.
            footHolder.numView.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return debtList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Decided per item, so section headers may sit anywhere in the list.
        return debtList.get(position).isTag() ?
                TYPE_TAG : TYPE_BODY;
    }

    /**
     * Holds a body row's title and balance views from item_debt_list.
     */
    public class DebtHolder extends RecyclerView.ViewHolder {
        ImageButton leftButton;
        TextView titleView;
        TextView valueView;

        public DebtHolder(View itemView) {
            super(itemView);
            leftButton = itemView.findViewById(R.id.imgbtn_left);
            titleView = itemView.findViewById(R.id.txtv_title);
            valueView = itemView.findViewById(R.id.txtv_num);
        }
    }

    /**
     * Holds a tag row's title view and the number view that onBindViewHolder hides.
     */
    public class TagHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView numView;

        public TagHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtv_tag_title);
            numView = itemView.findViewById(R.id.txtv_tag_num);
        }
    }

}
