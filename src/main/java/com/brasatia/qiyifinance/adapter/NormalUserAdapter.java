/*
 * Lists users by name and phone, and marks level "0" users with an avatar icon. Every position
 * returns the same view type, TYPE_FOOT, which onCreateViewHolder maps to the user row layout. As
 * a result all rows are UserHolders and there is no load-more footer. Row taps report the tapped
 * view and its position to the ItemClickListener set through setOnItemClickListener.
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

public class NormalUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_BODY = 0;
    private final int TYPE_FOOT = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<NormalUserBean> userList;
    public NormalUserAdapter(Context context, List<NormalUserBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.userList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // TYPE_FOOT is the only case handled, and it inflates the user row. getItemViewType
            // never returns another type.
            case TYPE_FOOT:
                View footView = inflater.inflate(R.layout.item_normal_user, viewGroup, false);
                holder = new UserHolder(footView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final NormalUserBean bean = userList.get(position);
        if (viewHolder instanceof UserHolder) {
            UserHolder bodyHolder = (UserHolder) viewHolder;
            // Binding is left to the holder, which skips a null bean.
            bodyHolder.setHolderContent(userList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    @Override
    public int getItemViewType(int position) {
            return TYPE_FOOT ;
    }


    public class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView avatarView = null;
        TextView nameView;
        TextView phoneView;
        public UserHolder(View itemView) {
            super(itemView);
            avatarView= itemView.findViewById(R.id.img_item_user);
            nameView = itemView.findViewById(R.id.textv_item_user_name);
            phoneView = itemView.findViewById(R.id.textv_phone);
            // The click listener is attached once when the holder is created, so the position is
            // looked up at tap time.
            itemView.setOnClickListener(this);
        }
        public void setHolderContent(NormalUserBean normalUserBean){
            if (normalUserBean!=null) {
                // A null level is treated like any value other than "0", and the avatar is hidden.
                if (normalUserBean.getLevel()!=null && normalUserBean.getLevel().equals("0")) {
                    avatarView.setImageResource(R.drawable.img_main_user);
                    avatarView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the avatar's space in the row.
                    avatarView.setVisibility(View.INVISIBLE);
                }
                // The show name goes in the name view and the username in the phone view.
                nameView.setText(normalUserBean.getShowname());
                phoneView.setText(normalUserBean.getUsername());
            }
        }

        @Override
        public void onClick(View v) {
            // Does nothing until a listener has been set.
            if (listener!=null){
                listener.onItemClick(v,getPosition());
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    /**
     * Set after construction, so any tap before setOnItemClickListener is dropped.
     */
    private ItemClickListener listener;

    public interface ItemClickListener{
        void onItemClick(View view,int position);
    }

}
