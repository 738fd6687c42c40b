/*
 * Lists account records for offsetting balances as checkable rows and totals the balances of the
 * chosen ones. getItemViewType turns a trailing record with no customer/supplier id into a blank
 * footer, while other rows bind date, contact, amount and balance into HedgingHolder. Each
 * checkbox mirrors the record's isSelect flag. getTotalPrice reads that flag, or isDefault, to sum
 * balances, so callers update the beans and then rebind or re-total. Row clicks and long clicks
 * are forwarded with the row position to the listeners set through the setters.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyiplus.R;

import java.math.BigDecimal;
import java.util.List;

public class HedgingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final int normalType=0;
    private final int footType=1;
    private LayoutInflater inflater;
    private List<AccountDetailBean> items;
    private Context context;
    private HedgingLoadMoreListener loadMoreListener;
    private HedgingItemClickListener onItemClickListener;
    private HedgingItemLongClickListener onItemLongClickListener;
    /**
     * 0 labels each row's balance as payable (应付余额); any other value labels it as receivable
     * (应收余额).
     */
    private int verificationType;

    public HedgingAdapter(Context context, List<AccountDetailBean>items,HedgingLoadMoreListener loadMoreListener,int verification_type) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.loadMoreListener=loadMoreListener;
        this.verificationType=verification_type;
    }
    /**
     * Sums the balance of every item flagged default or selected and returns it as a plain decimal
     * string, or "0.00" when the list is null, empty or has no such item.
     */
    public String getTotalPrice(){
        String amount="0.00";
        if (items!=null&&items.size()>0){
            for (AccountDetailBean item:items){
                if (item.isDefault()||item.isSelect()){
                    // Works on the balance strings with BigDecimal to avoid floating-point drift.
                    // For example, "0.00" plus "12.50" plus "3.25" gives "15.75". A balance that
                    // is not a decimal number makes the constructor throw NumberFormatException.
                    BigDecimal b1 = new BigDecimal(item.getBalance());
                    BigDecimal b2 = new BigDecimal(amount);
                    amount = b2.add(b1).toPlainString();
                }
            }
        }
        return amount;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder=null;
        View itemView;
        switch (i){
            case normalType:
                itemView=this.inflater.inflate(R.layout.item_hedging_layout, viewGroup,false);
                holder=new HedgingHolder(itemView);
                break;
            case footType:
                // The footer is an empty, unlaid-out View with no listeners, so it takes no
                // visible space. onBindViewHolder skips it because it is not a HedgingHolder.
                holder=new RecyclerView.ViewHolder(new View(context)){};
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof HedgingHolder){
            final HedgingHolder bodyHolder=(HedgingHolder)viewHolder;
            bodyHolder.dateView.setText(items.get(position).getDetailDate());
            bodyHolder.nameView.setText(items.get(position).getLinkman());
            bodyHolder.numberView.setText(items.get(position).getAmount());
            bodyHolder.moneyView.setText(items.get(position).getBalance());
            if(verificationType==0){
                bodyHolder.balanceLabelView.setText("应付余额");
            }else{
                bodyHolder.balanceLabelView.setText("应收余额");
            }
            //如果选中
            if(items.get(position).isSelect()){
                bodyHolder.checkBox.setChecked(true);
            }else{
                bodyHolder.checkBox.setChecked(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type=normalType;
        // Only the final row can be the footer, and only when its customer/supplier id is null. A
        // real record in last place with an id set is shown normally.
        if (position==items.size()-1&&items.get(position).getCustomerSupplierId()==null){
            type=footType;
        }
        return type;
    }

    public void setOnItemClickListener(HedgingItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(HedgingItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public class HedgingHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        private CheckBox checkBox=null;
        private TextView dateView=null;
        private TextView nameView=null;
        private TextView numberView=null;
        private TextView balanceLabelView =null;
        private TextView moneyView = null;
        public HedgingHolder(View itemView) {
            super(itemView);
            checkBox=(CheckBox)itemView.findViewById(R.id.item_checkbox);
            nameView=(TextView)itemView.findViewById(R.id.item_txtv_name);
            dateView=(TextView)itemView.findViewById(R.id.item_txtv_date);
            numberView=(TextView)itemView.findViewById(R.id.item_txtv_num);
            balanceLabelView =(TextView)itemView.findViewById(R.id.item_txtv_text);
            moneyView=(TextView)itemView.findViewById(R.id.item_txtv_money);
            // The whole row, not just the checkbox, receives both clicks and long clicks.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClickListenerClick(v, getPosition());
            }
            // Returns true even when no listener is set, which consumes the long press so the
            // ordinary click listener does not also fire on release.
            return true;
        }
    }
    public interface HedgingItemClickListener {
        void onItemClick(View view, int position);
    }
    public interface HedgingItemLongClickListener{
        void onItemLongClickListenerClick(View view,int position);
    }
    public interface HedgingLoadMoreListener{
        void onLoad();
    }
}
