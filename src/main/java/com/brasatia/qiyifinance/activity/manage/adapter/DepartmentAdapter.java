/*
 * Backs a RecyclerView of department names, using the shared item_manage row, plus a load-more
 * footer. The footer is the last entry of departments when its department_id is null, so it is a
 * real list item that getItemCount counts. Row taps go to the item click listener if one is set; a
 * footer tap calls the load listener and switches the footer to its loading view.
 */
package com.brasatia.qiyifinance.activity.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.DepartmentBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class DepartmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private LayoutInflater inflater;
	private List<DepartmentBean> departments;
	private final int bodyViewType = 0;
	private final int footViewType = 1;
	private DepartmentLoadListener loadListener;
	private DepartmentAdapter.DepartmentItemClickListener itemClickListener;
	
	public DepartmentAdapter(Context context, List<DepartmentBean> list, DepartmentLoadListener inter){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		departments = list;
		loadListener = inter;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View inflatedView;
		RecyclerView.ViewHolder holderView = null;  
		switch (viewType) {
		case bodyViewType:
			inflatedView = inflater.inflate(R.layout.item_manage, viewGroup, false);
			holderView = new DepartmentHolder(inflatedView);
			break;
		case footViewType:
			inflatedView = inflater.inflate(R.layout.item_load_more_foot, viewGroup, false);
			holderView = new DepartmentFootHolder(inflatedView);
			break;
		default:
			break;
		}    
		// Null only for a view type other than the two that getItemViewType returns, and it
		// returns no other.
		return holderView;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {  
		DepartmentBean item = departments.get(position);
		if (holder instanceof DepartmentHolder) {
			DepartmentHolder bodyHolder = (DepartmentHolder) holder;
            bodyHolder.nameView.setText(item.getDepartment_name());
		} else {
			final DepartmentFootHolder footHolder = (DepartmentFootHolder)holder;
			// Rebinding restores the load-more state, so a reused footer does not stay stuck on
			// loading.
			footHolder.loadingView.setVisibility(View.GONE);
			footHolder.loadMoreView.setVisibility(View.VISIBLE);
			footHolder.loadMoreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The load request fires first and the footer then shows progress; it stays on
					// loading until the footer is bound again.
					loadListener.onLoad();
					footHolder.loadMoreView.setVisibility(View.GONE);
					footHolder.loadingView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public int getItemCount() {  
		return departments.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// a trailing item without an id stands for the load-more footer
		if(position == departments.size()-1 && null == departments.get(position).getDepartment_id()){
			return footViewType;
		}
		return bodyViewType;
	}
	
	public class DepartmentHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		private TextView nameView = null;
		
		public DepartmentHolder(View view){
			super(view);
			nameView = (TextView) view.findViewById(R.id.item_manage_name);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View arg0) {
			if(null != itemClickListener){
				// Nothing happens if no listener has been set.
				itemClickListener.onItemClick(arg0, getPosition());
			}
			
		}
	}
	
	public class DepartmentFootHolder extends RecyclerView.ViewHolder{
		View loadMoreView;
		View loadingView;
		
		public DepartmentFootHolder(View convertView){
			super(convertView);
			// Child order in item_load_more_foot matters: index 0 is the load-more view, index 1
			// the loading view.
			loadMoreView = ((ViewGroup)convertView).getChildAt(0);
			loadingView = ((ViewGroup)convertView).getChildAt(1);
		}
	}
	
	public DepartmentItemClickListener getOnItemClickListener(){
		return itemClickListener;
	}
	
	public void setOnItemClickListener(DepartmentItemClickListener clickListener){
		itemClickListener = clickListener;
	}
	
	public interface DepartmentItemClickListener{
		void onItemClick(View view, int position);
	}
	
	public interface DepartmentLoadListener{
		void onLoad();
	}

}
