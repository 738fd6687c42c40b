/*
 * Shows AccountDetailBean records in a RecyclerView. A last record whose detail id is empty is
 * drawn as a load-more footer instead of a normal row. getItemViewType picks the type for each
 * position, and onCreateViewHolder inflates item_equity or item_load_more_foot to match.
 * onBindViewHolder then either fills an EquityViewHolder from the bean or resets the footer. Row
 * clicks go to the optional EquityItemClickListener, and footer presses go to the
 * EquityLoadListener given at construction.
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

public class EquityAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference, and the load-more placeholder is a real element of
     * it, so the placeholder counts in getItemCount and removeData edits the caller's list.
     */
    private List<AccountDetailBean> beans;
    private EquityLoadListener loadListener;
    private EquityItemClickListener itemClickListener;
    private int position;

    //设置类型,在type1中拥有两种类型的Item，Normal和Footer
    private final int typeNormal = 0;
    private final int typeFoot = 1;

    public EquityAdapter2(Context context, List<AccountDetailBean> list, EquityLoadListener inter) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        beans = list;
        loadListener = inter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View inflatedView = null;
        switch (viewType) {
            case typeNormal:
                inflatedView = inflater.inflate(R.layout.item_equity, viewGroup, false);
                holder = new EquityViewHolder(inflatedView);
                break;
            case typeFoot:
                inflatedView = inflater.inflate(R.layout.item_load_more_foot, viewGroup, false);
                holder = new EquityLoadMoreHolder(inflatedView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The bean is fetched for footer positions too, and a position past the end throws
        // IndexOutOfBoundsException.
        final AccountDetailBean bean = beans.get(position);

        if (viewHolder instanceof EquityViewHolder) {
            final EquityViewHolder bodyHolder = (EquityViewHolder) viewHolder;
            bodyHolder.setHolderContent(beans.get(position));
        } else {
            final EquityLoadMoreHolder footHolder = (EquityLoadMoreHolder) viewHolder;
            // Both visibilities are reset on every bind because footer holders are recycled;
            // without this a reused footer could stay in its loading state after an earlier press.
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.loadButton.setVisibility(View.VISIBLE);
            // A new listener replaces the old one on each bind. There is no null check, so a null
            // load listener throws on press. After a press the button stays hidden and the loading
            // view shown until the footer is bound again.
            footHolder.loadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadListener.onLoad();
                    footHolder.loadButton.setVisibility(View.GONE);
                    footHolder.loadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public int getPosition()
    {
        return position;
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一项的detailId为空时显示加载更多
        if (position == beans.size() - 1 && "".equals(beans.get(position).getDetailId())) {
            return typeFoot;
        } else {
            return typeNormal;
        }
    }

    /**
     * Removes by index and redraws every row rather than just the removed one; an index outside
     * the list throws IndexOutOfBoundsException.
     */
    public void removeData(int position) {
        beans.remove(position);
        notifyDataSetChanged();
    }

    public EquityItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(EquityItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }


    /**
     * 正常item
     */
    public class EquityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView typeView;
        TextView nameView;
        TextView dateView;
        TextView contentView;
        TextView numberView;

        public EquityViewHolder(View itemView) {
            super(itemView);
            typeView = null;
            nameView = null;
            dateView = null;
            contentView = null;
            numberView = null;

            typeView = (TextView) itemView.findViewById(R.id.textv_equity_type);
            nameView = (TextView) itemView.findViewById(R.id.textv_equity_name);
            dateView = (TextView) itemView.findViewById(R.id.textv_equity_date);
            contentView = (TextView) itemView.findViewById(R.id.textv_equity_content);
            numberView = (TextView) itemView.findViewById(R.id.txtv_equity_number);
            itemView.setOnClickListener(this);
        }

        public void setHolderContent(AccountDetailBean accountDetailBean) {
            // A null bean leaves the views unchanged, so a recycled holder would keep the previous
            // row's text.
            if (null != accountDetailBean) {
                typeView.setText(accountDetailBean.getStaffor() + " — ");
                nameView.setText(accountDetailBean.getAccountName());
                dateView.setText(accountDetailBean.getDetailDate());
                contentView.setText(accountDetailBean.getRemark());
                numberView.setText(accountDetailBean.getAmount());

                numberView.setTextColor(context.getResources().getColor(R.color.red_theme));
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Inside this inner class getPosition() resolves to the holder's inherited
                // RecyclerView.ViewHolder method, not the adapter's method of the same name, so it
                // reports this row's position.
                itemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Item加载更多类型
     */
    public class EquityLoadMoreHolder extends RecyclerView.ViewHolder {

        View loadButton;
        View loadingView;

        public EquityLoadMoreHolder(View itemView) {
            super(itemView);
            // Relies on the footer layout's child order, with child 0 as the load button and child
            // 1 as the loading view; a root that is not a ViewGroup throws ClassCastException.
            this.loadButton = ((ViewGroup) itemView).getChildAt(0);
            this.loadingView = ((ViewGroup) itemView).getChildAt(1);
        }
    }

    /**
     * Item加载更多接口
     */
    public interface EquityLoadListener {
        void onLoad();
    }

    public interface EquityItemClickListener {
        void onItemClick(View view, int position);
    }

}
