/*
 * Builds the home screen's menu list: each row shows an optional tag header, an icon, a title and
 * a number. When a row is tapped, the activity it opens is chosen by its position. The last entry
 * of the list is always rendered as a fixed footer layout and its bean is not bound. Row numbers
 * are passed to BalanceAty as intent extras, and the third row reuses the numbers of the first two
 * rows, so the list order matters.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.home.BalanceAty;
import com.brasatia.qiyifinance.activity.home.EquityAty;
import com.brasatia.qiyifinance.activity.home.PayableAty;
import com.brasatia.qiyifinance.activity.home.ReceivablesAty;
import com.brasatia.qiyifinance.activity.home.ShareOutBonusAty;
import com.brasatia.qiyifinance.bean.HomeModeBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int itemType=0;
    private final int footType=1;
    private Context context;
    private LayoutInflater inflater;
    private List<HomeModeBean> items;

    public HomeListAdapter(Context context, List<HomeModeBean> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder=null;
        View itemView;
        switch (i){
            case itemType:
                itemView=this.inflater.inflate(R.layout.item_home_list,viewGroup,false);
                holder=new HomeListHolder(itemView);
                break;
            case footType:
                itemView=this.inflater.inflate(R.layout.item_home_list_foot,viewGroup,false);
                holder=new HomeListFootHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final HomeModeBean bean=items.get(position);
        if (viewHolder instanceof HomeListHolder){
            HomeListHolder bodyHolder=(HomeListHolder)viewHolder;
            // A null or empty tag hides both the tag text and its divider line. Both are set
            // visible again otherwise, because holders are reused.
            if (bean.getTag()!=null&&!bean.getTag().equals("")){
                bodyHolder.tagView.setText(bean.getTag());
                bodyHolder.tagView.setVisibility(View.VISIBLE);
                bodyHolder.lineView.setVisibility(View.VISIBLE);
            }else{
                bodyHolder.tagView.setVisibility(View.GONE);
                bodyHolder.lineView.setVisibility(View.GONE);
            }
            bodyHolder.iconButton.setBackgroundResource(bean.getmResIcon());
            bodyHolder.titleView.setText(bean.getTitle());
            bodyHolder.numView.setText(bean.getNum());
            // position and bean are captured when the row is bound, so the click uses the row's
            // data at that time.
            bodyHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    // Positions 0–2 open BalanceAty with different extras, and 3–6 open
                    // ReceivablesAty, PayableAty, EquityAty and ShareOutBonusAty with no extras.
                    // Any other position does nothing.
                    switch (position){
                        case 0:
                            // Row 0 sends its number as the in value with "0" as the out value and
                            // mode -2.
                            intent.putExtra("KEY_OUT_TYPE","0");
                            intent.putExtra("KEY_IN_TYPE",bean.getNum());
                            intent.putExtra("KEY_OUTIN_TYPE",-2);
                            intent.setClass(context, BalanceAty.class);
                            context.startActivity(intent);
                            break;
                        case 1:
                            // Row 1 mirrors row 0: its number is the out value, the in value is
                            // "0", and the mode is -3.
                            intent.putExtra("KEY_OUT_TYPE",bean.getNum());
                            intent.putExtra("KEY_IN_TYPE","0");
                            intent.putExtra("KEY_OUTIN_TYPE",-3);
                            intent.setClass(context,BalanceAty.class);
                            context.startActivity(intent);
                            break;
                        case 2:
                            // Row 2 combines both rows: the out value comes from row 1 and the in
                            // value from row 0, with mode -1. This case needs at least two items
                            // in the list.
                            intent.putExtra("KEY_OUT_TYPE",items.get(1).getNum());
                            intent.putExtra("KEY_IN_TYPE",items.get(0).getNum());
                            intent.putExtra("KEY_OUTIN_TYPE",-1);
                            intent.setClass(context,BalanceAty.class);
                            context.startActivity(intent);
                            break;
                        case 3:
                            intent.setClass(context,ReceivablesAty.class);
                            context.startActivity(intent);
                            break;
                        case 4:
                            intent.setClass(context,PayableAty.class);
                            context.startActivity(intent);
                            break;
                        case 5:
                            intent.setClass(context, EquityAty.class);
                            context.startActivity(intent);
                            break;
                        case 6:
                            intent.setClass(context, ShareOutBonusAty.class);
                            context.startActivity(intent);
                            break;
                    }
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
        int type=itemType;
        // The last position always gets the footer type regardless of its data. With 8 items,
        // positions 0–6 are menu rows and 7 is the footer, which matches the 0–6 click cases.
        if (position==items.size()-1){
            type=footType;
        }
        return type;
    }


    public class HomeListHolder extends RecyclerView.ViewHolder {
        TextView tagView;
        View lineView;
        ImageButton iconButton;
        TextView titleView;
        TextView numView;
        LinearLayout contentLayout;
        public HomeListHolder(View itemView) {
            super(itemView);
            tagView=itemView.findViewById(R.id.txtv_tag);
            lineView=itemView.findViewById(R.id.v_line);
            iconButton=itemView.findViewById(R.id.imgbtn_left);
            titleView=itemView.findViewById(R.id.txtv_title);
            numView=itemView.findViewById(R.id.txtv_num);
            contentLayout=itemView.findViewById(R.id.lay_content);
        }
    }

    /**
     * Holds the inflated footer layout only. onBindViewHolder binds nothing into it.
     */
    public class HomeListFootHolder extends RecyclerView.ViewHolder {
        public HomeListFootHolder(View itemView) {
            super(itemView);
        }
    }
}
