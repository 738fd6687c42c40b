/*
 * Shows users for selection by name and phone, and always turns the last list position into a
 * load-more footer whatever its content. onCreateViewHolder inflates a user row or the footer by
 * view type, and onBindViewHolder fills it. ItemClickListener receives a tapped row's view and
 * position, and LoadListener receives footer taps. Because the footer takes a list slot, the
 * list's last entry is never shown as a user.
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

public class UserSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_BODY = 0;
    private final int TYPE_FOOT = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<NormalUserBean> userList;
    /**
     * Needed for footer taps, which call it without a null check.
     */
    private LoadListener loadListener;
    public UserSelectAdapter(Context context, List<NormalUserBean> list,LoadListener loadListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.userList = list;
        this.loadListener = loadListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_BODY:
                View bodyView = inflater.inflate(R.layout.item_normal_user, viewGroup, false);
                holder = new UserHolder(bodyView);
                break;
            case TYPE_FOOT:
                View footView = inflater.inflate(R.layout.item_load_more_foot, viewGroup, false);
                holder = new FootHolder(footView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final NormalUserBean bean = userList.get(position);
        if (viewHolder instanceof UserHolder) {
            final UserHolder bodyHolder = (UserHolder) viewHolder;
            // Only the name and phone are filled. The avatar view keeps whatever the layout gives
            // it.
            bodyHolder.setHolderContent(userList.get(position));
        } else {
            final FootHolder footHolder = (FootHolder) viewHolder;
            // Reset on each bind so that a recycled footer left loading becomes tappable again.
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.contentView.setVisibility(View.VISIBLE);
            footHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onLoad is called before the footer switches to its loading view. The next
                    // bind restores the content view.
                    loadListener.onLoad();
                    footHolder.contentView.setVisibility(View.GONE);
                    footHolder.loadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * With four users, positions 0 to 2 are rows and position 3 is the footer. A one-item list
     * shows only the footer, and an empty list shows nothing.
     */
    @Override
    public int getItemViewType(int position) {
        // the last item is always the load-more footer
        return (position == userList.size() - 1) ?
                TYPE_FOOT : TYPE_BODY;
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
            // The click listener is attached once here, so the tapped position is read when the
            // tap happens.
            itemView.setOnClickListener(this);
        }
        public void setHolderContent(NormalUserBean normalUserBean){
            if (normalUserBean!=null) {
                nameView.setText(normalUserBean.getShowname());
                phoneView.setText(normalUserBean.getUsername());
            }
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped until setOnItemClickListener supplies a listener.
            if (itemClickListener!=null){
                itemClickListener.onItemClick(v,getPosition());
            }
        }
    }

    public class FootHolder extends RecyclerView.ViewHolder {
        View contentView;
        View loadingView;

        /**
         * Child 0 of the footer root is the tappable content and child 1 the loading view. The
         * root must be a ViewGroup.
         */
        public FootHolder(View itemView) {
            super(itemView);
            contentView = ((ViewGroup)itemView).getChildAt(0);
            loadingView = ((ViewGroup)itemView).getChildAt(1);
        }
    }


    private ItemClickListener itemClickListener ;
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface ItemClickListener{
        void onItemClick(View view,int position);
    }

    public interface LoadListener{
        void onLoad();

    }

}
