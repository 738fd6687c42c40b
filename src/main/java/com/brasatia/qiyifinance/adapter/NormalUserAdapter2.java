/*
 * Shows a list of users, each with a display name and a phone number, and always ends with a
 * load-more footer. getItemViewType marks the last position as the footer, and onCreateViewHolder
 * inflates either a user row or the shared load-more layout. onBindViewHolder fills user rows
 * through NormalUserHolder.setHolderContent or resets the footer. Tapping the footer calls
 * NormalUserLoadMoreListener.onLoad and shows the loading view. Row taps go to the optional
 * NormalUserItemClickListener.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.NormalUserBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class NormalUserAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final int itemType=0;
    private final int footType=1;
    private Context context;
    private LayoutInflater inflater;
    private List<NormalUserBean> users;
    private NormalUserItemClickListener onItemClickListener;
    private NormalUserLoadMoreListener loadMoreListener;

    public NormalUserAdapter2(Context context, List<NormalUserBean> users, NormalUserLoadMoreListener loadMoreListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.users = users;
        this.loadMoreListener=loadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder=null;
        View itemView;
        switch (i){
            case itemType:
                itemView=this.inflater.inflate(R.layout.item_normal_user, viewGroup,false);
                holder=new NormalUserHolder(itemView);
                break;
            case footType:
                itemView=this.inflater.inflate(R.layout.item_load_more_foot,viewGroup,false);
                holder=new NormalUserFootHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        NormalUserBean bean=users.get(position);
        if (viewHolder instanceof NormalUserHolder){
            final NormalUserHolder bodyHolder=(NormalUserHolder)viewHolder;
            bodyHolder.setHolderContent(users.get(position));
        }else {
            final NormalUserFootHolder footHolder = (NormalUserFootHolder) viewHolder;
            // Each bind returns the footer to its load-more state, so a recycled footer never
            // stays stuck on the loading indicator.
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.loadMoreView.setVisibility(View.VISIBLE);
            footHolder.loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the next page and then switches the footer to the loading view.
                    // loadMoreListener is used without a null check, so the constructor argument
                    // must be set.
                    loadMoreListener.onLoad();
                    footHolder.loadMoreView.setVisibility(View.GONE);
                    footHolder.loadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type=itemType;
        // The final entry is always treated as the footer, so its NormalUserBean is never shown as
        // a user. A list with three entries shows two users and a footer.
        if (position==users.size()-1){
            type=footType;
        }
        return type;
    }

    public void setOnItemClickListener(NormalUserItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class NormalUserHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView avatarView=null;
        TextView nameView;
        TextView phoneView;
        public NormalUserHolder(View itemView) {
            super(itemView);
            avatarView=(ImageView)itemView.findViewById(R.id.img_item_user);
            nameView=(TextView)itemView.findViewById(R.id.textv_item_user_name);
            phoneView=(TextView)itemView.findViewById(R.id.textv_phone);
            itemView.setOnClickListener(this);
        }
        /**
         * A null bean leaves the row's previous text in place. The avatar view is looked up but
         * not set here.
         */
        public void setHolderContent(NormalUserBean normalUserBean){
            if (normalUserBean!=null){
                //加载姓名
                nameView.setText(normalUserBean.getShowname());
                //加载手机号码
                phoneView.setText(normalUserBean.getUsername());
            }
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Passes the position current at click time. Nothing is reported if no listener
                // has been set.
                onItemClickListener.onItemClick(v, getPosition());
            }
        }
    }
    public class NormalUserFootHolder extends RecyclerView.ViewHolder {
        View loadMoreView;
        View loadingView;
        public NormalUserFootHolder(View itemView) {
            super(itemView);
            // Depends on the load-more layout's root being a ViewGroup whose first child is the
            // load-more control and whose second child is the loading indicator.
            loadMoreView=((ViewGroup)itemView).getChildAt(0);
            loadingView=((ViewGroup)itemView).getChildAt(1);
        }
    }
    public interface NormalUserItemClickListener {
        void onItemClick(View view, int position);
    }
    public interface NormalUserLoadMoreListener{
        void onLoad();
    }
}
