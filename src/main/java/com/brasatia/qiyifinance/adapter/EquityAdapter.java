/*
 * Shows a list of equity account records in a RecyclerView, with the last row optionally acting as
 * a load-more footer. getItemViewType decides whether a position is a record row or the footer,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Record rows are
 * filled by EquityHolder.setHolderContent and report clicks through EquityItemClickListener. The
 * footer calls EquityLoadMoreListener.onLoad when tapped. The adapter works directly on the
 * caller's list, so edits should go through addItemAtIndex and removeData, which notify the view.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class EquityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder: 0 selects
     * a record row and 1 the load-more footer.
     */
    private final int bodyType=0;
    private final int footType=1;
    private Context context;
    private LayoutInflater inflater;
    private List<AccountDetailBean> items;
    private EquityItemClickListener onItemClickListener;
    private EquityLoadMoreListener loadMoreListener;

    private int position;

    public EquityAdapter(Context context, List<AccountDetailBean> items, EquityLoadMoreListener loadMoreListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.loadMoreListener=loadMoreListener;
    }
    //添加数据
    public void addItemAtIndex(int index,AccountDetailBean equityBean){
        // index may range from 0 to the current size. notifyItemInserted animates only the new row
        // instead of rebinding the whole list.
        items.add(index,equityBean);
        notifyItemInserted(index);
    }
    //移除数据
    public void removeData(int position){
        // Later rows shift up by one. notifyItemRemoved must follow the list change so the view's
        // count matches getItemCount.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public int getPostion() {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder=null;
        // Any view type other than 0 or 1 leaves holder null. getItemViewType only produces those
        // two values.
        switch (i){
            case bodyType:
                View itemView=this.inflater.inflate(R.layout.item_equity, viewGroup,false);
                holder=new EquityHolder(itemView);
                break;
            case footType:
                itemView=this.inflater.inflate(R.layout.item_load_more_foot,viewGroup,false);
                holder=new EquityFootHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        AccountDetailBean bean=items.get(position);
        if (viewHolder instanceof EquityHolder){
            final EquityHolder bodyHolder=(EquityHolder)viewHolder;
            bodyHolder.setHolderContent(items.get(position));
        }else {
            final EquityFootHolder footHolder=(EquityFootHolder)viewHolder;
            // Resets the footer to its load-more state on every bind, since a recycled footer may
            // still be showing the loading view from an earlier click.
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.loadMoreView.setVisibility(View.VISIBLE);
            footHolder.loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the owner for the next page, then swaps to the loading indicator. The
                    // listener is called without a null check, so the one passed to the
                    // constructor must be set whenever a footer row can appear.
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
        int type=bodyType;
        // Only the last row can be the footer, and only when its detail id equals the empty
        // string. For example, with 11 items, position 10 becomes the footer if its id is "" and
        // stays a normal record otherwise.
        if (position==items.size()-1&&"".equals(items.get(position).getDetailId())){
            type=footType;
        }
        return type;
    }

    public EquityItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(EquityItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class EquityHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView typeView=null;
        TextView nameView=null;
        TextView dateView=null;
        TextView contentView=null;
        TextView numberView=null;
        public EquityHolder(View itemView) {
            super(itemView);
            typeView=itemView.findViewById(R.id.textv_equity_type);
            nameView=itemView.findViewById(R.id.textv_equity_name);
            dateView=itemView.findViewById(R.id.textv_equity_date);
            contentView=itemView.findViewById(R.id.textv_equity_content);
            numberView=itemView.findViewById(R.id.txtv_equity_number);
            itemView.setOnClickListener(this);
        }

        public void setHolderContent(AccountDetailBean accountDetailBean){
            if (accountDetailBean!=null){
                // inoutType "0" gets the 增股 (shares added) label with a green amount, and any
                // other value gets 退股 (shares withdrawn) in red. Both branches set text and colour
                // because holders are reused across rows.
                if (accountDetailBean.getInoutType().equals("0")){
                    typeView.setText("增股 — ");
                    numberView.setTextColor(context.getResources().getColor(R.color.green_theme));
                }else {
                    typeView.setText("退股 — ");
                    numberView.setTextColor(context.getResources().getColor(R.color.red_theme));
                }
                nameView.setText(accountDetailBean.getAccountName());
                dateView.setText(accountDetailBean.getDetailDate());
                contentView.setText(accountDetailBean.getRemark());
                numberView.setText(accountDetailBean.getAmount());
            }
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Uses the position at click time rather than at bind time, so rows shifted by
                // addItemAtIndex or removeData report their current index.
                onItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public class EquityFootHolder extends RecyclerView.ViewHolder {
        View loadMoreView;
        View loadingView;

        public EquityFootHolder(View itemView) {
            super(itemView);
            // The footer layout's root must be a ViewGroup whose first child is the load-more
            // control and whose second child is the loading indicator. Swapping them in the layout
            // swaps their roles here.
            loadMoreView=((ViewGroup)itemView).getChildAt(0);
            loadingView=((ViewGroup)itemView).getChildAt(1);
        }
    }

    public interface EquityItemClickListener{
        void onItemClick(View view,int position);
    }
    public interface EquityLoadMoreListener{
        void onLoad();
    }
}
