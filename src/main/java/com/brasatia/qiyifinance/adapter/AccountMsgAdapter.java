/*
 * RecyclerView adapter that lists accounts with a balance, an icon chosen from the second-level
 * type, and an optional group heading. getItemViewType is not overridden, so every position gets
 * type 0 and the item_home_list body layout. Each row opens AccountMsgAty with its bean passed
 * under "bean".
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.account.AccountMsgAty;
import com.brasatia.qiyifinance.bean.AccountListMsgBean;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;

import java.text.DecimalFormat;
import java.util.List;

public class AccountMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<AccountListMsgBean> messages;
    private LayoutInflater inflater;
    private final int viewTypeBody = 0;
    private final int viewTypeFoot = 1;
    /**
     * Balances are shown with exactly two decimals: "1234.5" becomes "1234.50".
     */
    private DecimalFormat balanceFormat = new DecimalFormat("0.00");
    public AccountMsgAdapter(Context context, List<AccountListMsgBean> messages) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.messages = messages;
    }
    @Override
    public int getItemCount() {
        // Every message is a body row; no footer is added to the count.
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View inflatedView;
        switch (viewType) {
            case viewTypeBody:
                inflatedView = inflater.inflate(R.layout.item_home_list, parent, false);
                holder = new AccountMsgBodyHolder(inflatedView);
                break;
        }
        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AccountListMsgBean bean = messages.get(position);
        if (holder instanceof AccountMsgBodyHolder) {
            AccountMsgBodyHolder bodyHolder = (AccountMsgBodyHolder) holder;
            // A non-empty type acts as a group heading with its divider line; rows with a null or
            // empty type hide both.
            if (bean.getType() == null || bean.getType().equals("")) {
                bodyHolder.tagView.setVisibility(View.GONE);
                bodyHolder.lineView.setVisibility(View.GONE);
            } else {
                bodyHolder.tagView.setText(bean.getType());
                bodyHolder.tagView.setVisibility(View.VISIBLE);
                bodyHolder.lineView.setVisibility(View.VISIBLE);
            }
            String typeTwoLevel = bean.getTypeTwoLevel();
            // A missing second-level type becomes -1, which falls through to the default icon in
            // setTypeIcon.
            if(JsonUtils.isStringNull(typeTwoLevel)) {
                typeTwoLevel = "-1";
            }
            setTypeIcon(bodyHolder.iconButton, Integer.valueOf(typeTwoLevel));
            // The names 应付款 and 其他负债 get a red balance and all others black; the colour is set on
            // every bind because rows are recycled.
            if ("应付款".equals(bean.getName()) || "其他负债".equals(bean.getName())) {
                bodyHolder.numView.setTextColor(context.getResources().getColor(R.color.red_theme));
            } else {
                bodyHolder.numView.setTextColor(context.getResources().getColor(R.color.colorAllTextBlack));
            }
            bodyHolder.titleView.setText(bean.getName());
            // A missing balance shows "0" rather than being formatted, so it has no two decimals.
            if (JsonUtils.isStringNull(bean.getCurrentBalance())){
                bodyHolder.numView.setText("0");
            } else {
                bodyHolder.numView.setText(balanceFormat.format(Double.valueOf(bean.getCurrentBalance())));
            }
            // The listener captures this bind's bean, so a recycled row opens the account it
            // currently shows.
            bodyHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    Bundle bd =new Bundle();
                    bd.putSerializable("bean", bean);
                    intent.putExtras(bd);
                    intent.setClass(context, AccountMsgAty.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Maps second-level types to icons: 1 to 4 and any unlisted value, such as -1 or 5, get the
     * check icon; 6 and 11 get the dividend icon; 7 to 10 get the camera icon.
     */
    private void setTypeIcon(ImageButton imgbtn, int typeTwoLevel) {

        switch (typeTwoLevel) {
            case 1:
            case 2:
            case 3:
            case 4:
                imgbtn.setBackgroundResource(R.drawable.img_carmer_check);
                break;
            case 6:
            case 11:
                imgbtn.setBackgroundResource(R.drawable.img_dividend);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                imgbtn.setBackgroundResource(R.drawable.img_carmera);
                break;
            default:
                imgbtn.setBackgroundResource(R.drawable.img_carmer_check);
                break;
        }
    }

    /**
     * Holds one row's views, looked up once when the row is created.
     */
    public class AccountMsgBodyHolder extends RecyclerView.ViewHolder{
        TextView tagView;
        View lineView;
        ImageButton iconButton;
        TextView titleView;
        TextView numView;
        LinearLayout contentLayout;
        public AccountMsgBodyHolder (View v) {
            super(v);
            tagView = (TextView)v.findViewById(R.id.txtv_tag);
            lineView = v.findViewById(R.id.v_line);
            iconButton = (ImageButton)v.findViewById(R.id.imgbtn_left);
            titleView = (TextView)v.findViewById(R.id.txtv_title);
            numView = (TextView)v.findViewById(R.id.txtv_num);
            contentLayout = (LinearLayout) v.findViewById(R.id.lay_content);
        }

    }
}
