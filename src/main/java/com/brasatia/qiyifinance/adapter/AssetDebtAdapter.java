/*
 * Shows asset and debt items as a sectioned list. Each DataItemBean is either a tag row (a section
 * title with a total) or a body row with a name and a colored value, decided by isTag.
 * getItemViewType maps that flag to a view type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it from the same bean. There is no footer or click handling, and the
 * list passed in is displayed as given.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.AssetDebtBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class AssetDebtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_BODY = 0;
    private final int TYPE_TAG = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<AssetDebtBean.DataBean.DataItemBean> debtList;


    /**
     * Resolved once in the constructor. Gray is the fallback value color.
     */
    private int redColor;
    private int greenColor;
    private int grayColor;
    public AssetDebtAdapter(Context context, List<AssetDebtBean.DataBean.DataItemBean> list) {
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
        // Body and tag rows both take their text from the bean at this position.
        final AssetDebtBean.DataBean.DataItemBean bean = debtList.get(position);
        if (viewHolder instanceof DebtHolder) {
            DebtHolder bodyHolder = (DebtHolder) viewHolder;
            // A null name skips setText, so the title is not touched.
            if (bean.getName() != null)
                bodyHolder.titleView.setText(bean.getName());
            // The value and its color are only set when the value is non-null.
            if (bean.getValue() != null) {
                bodyHolder.valueView.setText(bean.getValue());
                // Color code "R" gives red and "G" gives green. A null or any other code falls
                // back to gray, so every shown value gets an explicit color.
                if (bean.getColor() != null && bean.getColor().equals("R"))
                    bodyHolder.valueView.setTextColor(redColor);
                else if (bean.getColor() != null && bean.getColor().equals("G"))
                    bodyHolder.valueView.setTextColor(greenColor);
                else
                    bodyHolder.valueView.setTextColor(grayColor);
            }
        } else {
            // Tag rows show the name as the section title and the value after a fixed label
            // prefix. A null value leaves the total text unset.
            final TagHolder footHolder = (TagHolder) viewHolder;
            if (bean.getName() != null)
                footHolder.titleView.setText(bean.getName());
            if (bean.getValue() != null)
                footHolder.numView.setText("合计 : "+bean.getValue());

        }

    }

    @Override
    public int getItemCount() {
        return debtList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Decided per item, so tag rows can appear at any position, not only at the end.
        return debtList.get(position).isTag() ?
                TYPE_TAG : TYPE_BODY;
    }

    /**
     * Holds a body row's title and value views from item_debt_list.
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
     * Holds a tag row's title and total views from item_debt_tag_list.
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
