/*
 * Shows VerificationBean rows with a checkbox and keeps each bean's selection flag in the shared
 * list. getTotalPrice sums the amounts to settle from those flags. A type-1 bean is always
 * selected with its checkbox locked, and binding also selects any bean whose verAmount is above
 * zero. The checkbox gets no listener here, so selection changes come in through setSelect, which
 * redraws all rows. Row clicks and long clicks are forwarded with the row position to optional
 * listeners.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.VerificationBean;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;

import java.math.BigDecimal;
import java.util.List;

public class VerificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<VerificationBean> beans;
    private VerificationLoadListener loadListener;
    private VerificationItemClickListener itemClickListener;
    private VerificationLongClickListener longClickListener;
    /**
     * Any value other than 0 or 1 leaves both title texts as the layout or an earlier binding set
     * them.
     */
    private int verificationType;//0:核销付款;1:核销收款

    //设置类型,在type1中拥有两种类型的Item，Normal和Footer
    private final int typeNormal = 0;
    private final int typeFoot = 1;

    public VerificationAdapter(Context context, List<VerificationBean> list,
                               VerificationLoadListener listener,int verification_type) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        beans = list;
        loadListener = listener;
        verificationType = verification_type;
    }

    /**
     * Reads only the stored flags and stops at the first selected bean; an empty list gives false,
     * and a type-1 bean counts once binding has marked it.
     */
    public boolean isSelect() {
        boolean select = false;
        for (VerificationBean bean : beans) {
            if (bean.isSelect()) {
                select = bean.isSelect();
                break;
            }
        }
        return select;
    }

    /**
     * Redraws every row so checkbox and money view follow the new flag; a pos outside the list
     * throws IndexOutOfBoundsException.
     */
    public void setSelect(int pos, boolean isSelect) {
        beans.get(pos).setSelect(isSelect);
        Log.d("dd", "###### mList.get(pos).setSelect(isSelect) = " + beans.get(pos).isSelect());
        notifyDataSetChanged();
    }

    /**
     * Counts each type-1 bean by its amount and each other selected bean by its verificationMoney.
     * It also writes into the beans: an empty verificationMoney is filled from verAmount when that
     * is above zero, otherwise with "0".
     */
    public String getTotalPrice() {
        String totalMoney = "0.00";
        if (beans != null && beans.size() > 0) {
            for (VerificationBean bean : beans) {
                if (1 == bean.getType() || bean.isSelect()) {
                    String tempMoney;
                    if(JsonUtils.isStringNull(bean.getVerificationMoney())){
                        // verAmount must parse as a number, otherwise Float.valueOf throws
                        // NumberFormatException.
                        if(Float.valueOf(bean.getVerAmount())>0){
                            tempMoney = bean.getVerAmount();
                            bean.setVerificationMoney(tempMoney);
                        }else{
                            tempMoney = "0";
                            bean.setVerificationMoney(tempMoney);
                        }
                    }
                    BigDecimal money;
                    if (1 == bean.getType()) {
                        money = new BigDecimal(bean.getAmount());
                    } else if(JsonUtils.isStringNull(bean.getVerificationMoney())){
                        money = new BigDecimal(bean.getVerAmount());
                    }else {
                        money = new BigDecimal(bean.getVerificationMoney());
                    }
                    // Each addition is exact in BigDecimal, but the running total then goes
                    // through a double, so it takes Double.toString form. For example "100" then
                    // "25.5" gives "100.0" and then "125.5". Only a sum with no counted beans
                    // returns "0.00".
                    BigDecimal total = new BigDecimal(totalMoney);
                    total = total.add(money);
                    totalMoney = BigDecimal.valueOf(total.doubleValue()).toPlainString();
                }
            }
        }
        return totalMoney;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored, so every row uses item_verification.
        View inflatedView = inflater.inflate(R.layout.item_verification, viewGroup, false);
        RecyclerView.ViewHolder holder = new VerificationViewHolder(inflatedView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof VerificationViewHolder) {
            final VerificationViewHolder bodyHolder = (VerificationViewHolder) viewHolder;
            bodyHolder.nameView.setText(beans.get(position).getAccountCategory());
            bodyHolder.dateView.setText(beans.get(position).getDetailDate());
            bodyHolder.payMoneyView.setText(beans.get(position).getAmount());
            bodyHolder.chargeMoneyView.setText(beans.get(position).getSurplusAmount());
            // Marks the bean in the list itself, so a positive verAmount keeps it selected for
            // isSelect and getTotalPrice from then on; set writes the same object back.
            if(Float.valueOf(beans.get(position).getVerAmount())>0){
                VerificationBean bean = beans.get(position);
                bean.setSelect(true);
                beans.set(position,bean);
            }
            // Type-1 rows are forced selected and their checkbox is disabled so they cannot be
            // unticked; their money view is always shown.
            if (1 == beans.get(position).getType()) {
                beans.get(position).setSelect(true);
                bodyHolder.checkBox.setChecked(true);
                bodyHolder.checkBox.setEnabled(false);
                bodyHolder.moneyView.setVisibility(View.VISIBLE);
            } else {
                // Other rows draw the checkbox and money view straight from the stored flag.
                if (beans.get(position).isSelect()) {
                    bodyHolder.checkBox.setChecked(true);
                    bodyHolder.moneyView.setVisibility(View.VISIBLE);
                } else {
                    bodyHolder.checkBox.setChecked(false);
                    bodyHolder.moneyView.setVisibility(View.GONE);
                }
            }
            switch (verificationType) {
                case 0:
                    bodyHolder.payTitleView.setText(context.getResources().getString(R.string.account_payable));
                    bodyHolder.chargeTitleView.setText(context.getResources().getString(R.string.account_charge));
                    break;
                case 1:
                    bodyHolder.payTitleView.setText(context.getResources().getString(R.string.account_receivable));
                    bodyHolder.chargeTitleView.setText(context.getResources().getString(R.string.account_charge));
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public void setOnItemClickListener(VerificationItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(VerificationLongClickListener onItemLongClickListener) {
        this.longClickListener = onItemLongClickListener;
    }


    /**
     * 正常item
     */
    public class VerificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private CheckBox checkBox;
        private TextView nameView;
        private TextView dateView;
        private TextView payMoneyView;
        private TextView payTitleView;
        private TextView chargeMoneyView;
        private TextView chargeTitleView;
        private TextView moneyView;

        public VerificationViewHolder(View itemView) {
            super(itemView);

            checkBox = null;
            nameView = null;
            dateView = null;
            payMoneyView = null;
            payTitleView = null;
            chargeMoneyView = null;
            chargeTitleView = null;
            moneyView = null;

            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            nameView = (TextView) itemView.findViewById(R.id.item_txtv_name);
            dateView = (TextView) itemView.findViewById(R.id.item_txtv_date);
            payMoneyView = (TextView) itemView.findViewById(R.id.item_txtv_pay_money);
            payTitleView = (TextView) itemView.findViewById(R.id.item_txtv_pay_title);
            chargeMoneyView = (TextView) itemView.findViewById(R.id.item_txtv_charge_money);
            chargeTitleView = (TextView) itemView.findViewById(R.id.item_txtv_charge_title);
            moneyView = (TextView) itemView.findViewById(R.id.item_txtv_money);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getPosition() is the holder's inherited method and gives this row's position;
                // nothing happens when no listener is set.
                itemClickListener.onItemClick(v, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                longClickListener.onItemLongClickListenerClick(v, getPosition());
            }
            // Returning true consumes the long press even without a listener, so no click follows
            // it.
            return true;
        }
    }

    /**
     * Item加载更多接口
     */
    public interface VerificationLoadListener {
        void onLoad();
    }

    public interface VerificationItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface VerificationLongClickListener {
        void onItemLongClickListenerClick(View view, int position);
    }

}
