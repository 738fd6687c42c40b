/*
 * ListView adapter that shows each IncomeExpandBean's name, indented, in the item_manage row.
 * getView inflates a row only when no recycled view is offered. It keeps the row's holder in the
 * view tag, so recycled rows skip the view lookup.
 */
package com.brasatia.qiyifinance.activity.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.IncomeExpandBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class IncomeExpandAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<IncomeExpandBean> incomes;
	
	public IncomeExpandAdapter(Context mContext, List<IncomeExpandBean> mList){
		context = mContext;
		inflater = LayoutInflater.from(context);
		incomes = mList;
	}
	
	@Override
	public int getCount() {
		return incomes.size();
	}

	@Override
	public Object getItem(int position) {
		return incomes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IncomeExpandHolder holder;
		// A null list or an out-of-range position yields no view at all.
		if(null == incomes || position >= incomes.size()){
			return null;
		}
		
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_manage, parent, false);
			holder = new IncomeExpandHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (IncomeExpandHolder) convertView.getTag();
		}
		holder.setHolderContent(incomes.get(position));
		
		return convertView;
	}
	
	class IncomeExpandHolder{
		
		private TextView nameView = null;
		
		public IncomeExpandHolder(View view){
			if(null != view){
				nameView = (TextView) view.findViewById(R.id.item_manage_name);
			}
		}
		
		public void setHolderContent(IncomeExpandBean data){
			if(null != data){
				// The leading spaces indent the name within the row; a null bean leaves the row's
				// previous text in place.
				nameView.setText("        " + data.getName());
			}
		}
	}

}
