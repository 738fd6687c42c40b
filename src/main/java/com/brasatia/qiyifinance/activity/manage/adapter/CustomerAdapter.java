/*
 * Feeds a RecyclerView list of customers, showing each contact name, with a load-more footer at
 * the end. getItemViewType treats a last entry with no customer_supplier_id as the footer, so the
 * footer is itself an item in customers and counts toward getItemCount. Tapping the footer calls
 * the load listener and shows a loading view; tapping a row reports its position to the item click
 * listener if one is set. updateManage renames matching rows and redraws the whole list.
 */
package com.brasatia.qiyifinance.activity.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.manage.bean.ManageBean;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private LayoutInflater inflater;
	private List<CustomerBean> customers;
	private final int bodyViewType = 0;
	private final int footViewType = 1;
	private CustomerLoadListener loadListener;
	private CustomerAdapter.CustomerItemClickListener itemClickListener;
	
	public CustomerAdapter(Context context, List<CustomerBean> list, CustomerLoadListener inter){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		customers = list;
		loadListener = inter;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View inflatedView;
		RecyclerView.ViewHolder holderView = null;  
		switch (viewType) {
		case bodyViewType:
			inflatedView = inflater.inflate(R.layout.item_manage, viewGroup, false);
			holderView = new CustomerHolder(inflatedView);
			break;
		case footViewType:
			inflatedView = inflater.inflate(R.layout.item_load_more_foot, viewGroup, false);
			holderView = new CustomerFootHolder(inflatedView);
			break;
		default:
			break;
		}    
		return holderView;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {  
		// The item is fetched for footers too; it is simply unused there.
		CustomerBean item = customers.get(position);
		if (holder instanceof CustomerHolder) {
			CustomerHolder bodyHolder = (CustomerHolder) holder;
            bodyHolder.nameView.setText(item.getLinkman());
		} else {
			final CustomerFootHolder footHolder = (CustomerFootHolder)holder;
			// Each bind resets the footer to its load-more state, since a recycled footer may
			// still be showing the loading view.
			footHolder.loadingView.setVisibility(View.GONE);
			footHolder.loadMoreView.setVisibility(View.VISIBLE);
			footHolder.loadMoreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// onLoad runs before the views swap; loadListener must be non-null because it
					// is called without a check.
					loadListener.onLoad();
					footHolder.loadMoreView.setVisibility(View.GONE);
					footHolder.loadingView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public int getItemCount() {  
		return customers.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// a trailing item without an id stands for the load-more footer
		if(position == customers.size()-1 && null == customers.get(position).getCustomer_supplier_id()){
			return footViewType;
		}
		return bodyViewType;
	}
	
	public void updateManage(ManageBean manage){
		for(int i=0;i<customers.size();i++){
			// manage.getId() must be non-null because equals is called on it; every row whose
			// account_book_id matches is renamed, not just the first.
			if(manage.getId().equals(customers.get(i).getAccount_book_id())){
				customers.get(i).setLinkman(manage.getName());
			}
		}
		notifyDataSetChanged();
	}
	
	public class CustomerHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		private TextView nameView = null;
		
		public CustomerHolder(View view){
			super(view);
			nameView = (TextView) view.findViewById(R.id.item_manage_name);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View arg0) {
			if(null != itemClickListener){
				// Clicks are dropped until a listener is set; getPosition gives the position the
				// holder shows at the moment of the click.
				itemClickListener.onItemClick(arg0, getPosition());
			}
			
		}
	}
	
	public class CustomerFootHolder extends RecyclerView.ViewHolder{
		View loadMoreView;
		View loadingView;
		
		public CustomerFootHolder(View convertView){
			super(convertView);
			// Relies on item_load_more_foot having the load-more view as child 0 and the loading
			// view as child 1.
			loadMoreView = ((ViewGroup)convertView).getChildAt(0);
			loadingView = ((ViewGroup)convertView).getChildAt(1);
		}
	}
	
	public CustomerItemClickListener getOnItemClickListener(){
		return itemClickListener;
	}
	
	public void setOnItemClickListener(CustomerItemClickListener clickListener){
		itemClickListener = clickListener;
	}
	
	public interface CustomerItemClickListener{
		void onItemClick(View view, int position);
	}
	
	public interface CustomerLoadListener{
		void onLoad();
	}

}
