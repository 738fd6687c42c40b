/*
 * Lists contact companies by their linkman name, with a load-more footer in the last row when that
 * bean has a null customer/supplier id. Row taps and footer taps use separate listeners.
 * ClientHolder reports a position to the ItemClickListener set through setOnItemClickListener. The
 * footer calls the LoadListener given to the constructor and then shows its loading view. The
 * footer row is itself a list element, so getItemCount and onBindViewHolder include it.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class ContactCompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_BODY = 0;
    private final int TYPE_FOOT = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<ContactCompanyBean> companyList;
    /**
     * Needed for footer taps, which call it without a null check.
     */
    private LoadListener loadListener;
    public ContactCompanyAdapter(Context context, List<ContactCompanyBean> list,LoadListener loadListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.companyList = list;
        this.loadListener = loadListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_BODY:
                View bodyView = inflater.inflate(R.layout.item_client, viewGroup, false);
                holder = new ClientHolder(bodyView);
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
        final ContactCompanyBean bean = companyList.get(position);
        if (viewHolder instanceof ClientHolder) {
            final ClientHolder bodyHolder = (ClientHolder) viewHolder;
            // Filling the row is left to the holder, which ignores a null bean.
            bodyHolder.setHolderContent(companyList.get(position));
        } else {
            final FootHolder footHolder = (FootHolder) viewHolder;
            // Reset on each bind so that a recycled footer left in the loading state becomes
            // tappable again.
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.contentView.setVisibility(View.VISIBLE);
            footHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The load request goes out first, then the footer swaps to its loading view
                    // until it is rebound.
                    loadListener.onLoad();
                    footHolder.contentView.setVisibility(View.GONE);
                    footHolder.loadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return companyList.size();
    }

    /**
     * Only the final position is tested, so a null id anywhere else still gives a normal row.
     */
    @Override
    public int getItemViewType(int position) {
        // the last item without a customer/supplier id acts as the load-more footer
        return (position == companyList.size() - 1 && companyList.get(position).getCustomer_supplier_id() == null) ?
                TYPE_FOOT : TYPE_BODY;
    }


    /**
     * The click listener is attached once in the constructor, so the position is read when the tap
     * happens rather than captured at bind time.
     */
    public class ClientHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameView;
        public ClientHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textv_item_client_name);
            itemView.setOnClickListener(this);
        }

        public void setHolderContent(ContactCompanyBean contactCompanyBean){
           if (contactCompanyBean != null ) {
               nameView.setText(contactCompanyBean.getLinkman());
           }
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until setOnItemClickListener has supplied a listener.
            if (itemClickListener!=null){
                itemClickListener.onItemClick(v,getPosition());
            }
        }
    }

    public class FootHolder extends RecyclerView.ViewHolder {
        View contentView;
        View loadingView;

        public FootHolder(View itemView) {
            super(itemView);
            // Child 0 of the footer root is the tappable content and child 1 the loading view.
            contentView = ((ViewGroup)itemView).getChildAt(0);
            loadingView = ((ViewGroup)itemView).getChildAt(1);
        }
    }

    /**
     * Read by ClientHolder's click handler. Because the inner class is non-static, it reaches this
     * field directly.
     */
    private ItemClickListener itemClickListener;
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view,int position);
    }


    public interface LoadListener{
        void onLoad();

    }

}
