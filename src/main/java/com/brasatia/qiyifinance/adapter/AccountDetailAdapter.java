/*
 * RecyclerView adapter for a list of account entries with an optional load-more footer at the end.
 * A last item whose account id is null is drawn as the footer; every other item becomes a row
 * whose label, amount colour and tap target depend on its fields. Tapping the footer calls the
 * listener's onLoad. New pages are appended through setData, whose full refresh rebinds the footer
 * back to its button.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.home.IncreaseEquityAty;
import com.brasatia.qiyifinance.activity.home.IncreaseShareOutBonusAty;
import com.brasatia.qiyifinance.activity.main.RecordAty;
import com.brasatia.qiyifinance.bean.AccountBean;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;

import java.io.Serializable;
import java.util.List;

public class AccountDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<AccountDetailBean> details;
    private LayoutInflater inflater;
    private final int viewTypeBody = 0;
    private final int viewTypeFoot = 1;
    private AccountDetailListener listener;

    public AccountDetailAdapter(Context context, List<AccountDetailBean> details, AccountDetailListener listener) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.details = details;
        this.listener = listener;
    }

    /**
     * Appends to the list given to the constructor rather than replacing it, so the caller's list
     * grows as well.
     */
    public void setData(List<AccountDetailBean> details) {
        this.details.addAll(details);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final item can be the footer, and only when its account id is null: with 21
        // items whose last has no account id, position 20 uses the footer layout.
        return (position == details.size() - 1 && details.get(position).getAccountId() == null) ? viewTypeFoot : viewTypeBody;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View inflatedView;
        switch (viewType) {
            case viewTypeBody:
                inflatedView = inflater.inflate(R.layout.item_account_detaile_layout, parent, false);
                holder = new AccountDetailHolder(inflatedView);
                break;
            case viewTypeFoot:
                inflatedView = inflater.inflate(R.layout.item_load_more_foot, parent, false);
                holder = new LoadMoreFootHolder(inflatedView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Both rows and the footer read the item at this position, so the footer placeholder must
        // be a real element of the list.
        final AccountDetailBean bean = details.get(position);
        if (holder instanceof AccountDetailHolder) {
            AccountDetailHolder bodyHolder = (AccountDetailHolder) holder;
            // Label rules: an account name and a category give "account-category"; without an
            // account name, a category and a linkman give "category-linkman"; with neither account
            // name nor category the label is empty. Example: account "Cash" with category "Food"
            // shows "Cash-Food".
            String strName = "";
            if (!JsonUtils.isStringNull(bean.getAccountName())) {
                strName = bean.getAccountName();
                if (!JsonUtils.isStringNull(bean.getCategoryName())) {
                    strName += "-" + bean.getCategoryName();
                }
            } else if  (!JsonUtils.isStringNull(bean.getCategoryName())) {
                strName = bean.getCategoryName();
                if (!JsonUtils.isStringNull(bean.getLinkman())) {
                    strName += "-" + bean.getLinkman();
                }
            }
            bodyHolder.nameView.setText(strName);
            bodyHolder.dateView.setText(bean.getDetailDate());
            bodyHolder.amountView.setText(bean.getAmount());
            // An in/out type of "0" is coloured green; any other value, including null, is
            // coloured red.
            if ("0".equals(bean.getInoutType())) {
                bodyHolder.amountView.setTextColor(context.getResources().getColor(R.color.green_theme));
            } else {
                bodyHolder.amountView.setTextColor(context.getResources().getColor(R.color.red_theme));
            }
            bodyHolder.remarkView.setText(com.brasatia.qiyifinance.utils.JsonUtils.getContext(bean.getRemark(), ""));
            bodyHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Routing by detail type: "9" and "10" open the equity editor in update mode,
                    // "11" opens the share-out bonus screen, "3", "12", "23" and "28" only show a
                    // toast pointing to the web side, and every other type opens RecordAty with
                    // the entry.
                    if (bean.getDetailType().equals("10") || bean.getDetailType().equals("9")) {
                        intent = new Intent(context, IncreaseEquityAty.class);
                        intent.putExtra("EquityBean", (Serializable) details.get(position));
                        intent.putExtra("type", "update");
                        intent.putExtra("KEY_EQUITY_SKIP", "KEY_EQUITY_SKIP_LVITEM");
                        context.startActivity(intent);
                    } else if (bean.getDetailType().equals("11")) {
                        intent = new Intent(context, IncreaseShareOutBonusAty.class);
                        intent.putExtra("ShareOutBonusBean", (Serializable) details.get(position));
                        intent.putExtra("KEY_SHARE_OUT_BONUS_SKIP", "KEY_SHARE_OUT_BONUS_SKIP_LVITEM");
                        context.startActivity(intent);
                    } else if (bean.getDetailType().equals("28") || "12".equals(bean.getDetailType()) || "23".equals(bean.getDetailType()) || "3".equals(bean.getDetailType())) {
                        Toast.makeText(context, "请到web端查看或修改", Toast.LENGTH_SHORT).show();
                    } else {
                        Bundle bd = new Bundle();
                        intent.setClass(context, RecordAty.class);
                        bd.putSerializable("KEY_DETAIL_DATA", bean);
                        intent.putExtras(bd);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            final LoadMoreFootHolder footHolder = (LoadMoreFootHolder) holder;
            // Each bind resets the footer to show its button, so after a refresh the loading view
            // from an earlier tap is gone.
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.loadButton.setVisibility(View.VISIBLE);

            footHolder.loadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The footer switches to its loading view right after asking the listener for
                    // more entries, and stays that way until it is rebound.
                    listener.onLoad();
                    footHolder.loadButton.setVisibility(View.GONE);
                    footHolder.loadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public class AccountDetailHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rowLayout;
        private TextView nameView;
        private TextView dateView;
        private TextView amountView;
        private TextView remarkView;

        public AccountDetailHolder(View itemView) {
            super(itemView);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.rl_layout);
            nameView = (TextView) itemView.findViewById(R.id.txtv_name);
            dateView = (TextView) itemView.findViewById(R.id.txtv_date);
            amountView = (TextView) itemView.findViewById(R.id.txtv_num);
            remarkView = (TextView) itemView.findViewById(R.id.txtv_remark);
        }
    }

    /**
     * Depends on the footer layout's child order: child 0 is the load button and child 1 the
     * loading indicator.
     */
    public class LoadMoreFootHolder extends RecyclerView.ViewHolder {
        View loadButton;
        View loadingView;
        public LoadMoreFootHolder(View itemView) {
            super(itemView);
            loadButton = ((ViewGroup) itemView).getChildAt(0);
            loadingView = ((ViewGroup) itemView).getChildAt(1);
        }
    }

    /**
     * onLoad is called from the footer button to ask the host for more entries.
     */
    public interface AccountDetailListener {
        void onClick(AccountBean account);
        void onLoad();
    }
}
