/*
 * Keeps a month label in yyyy-MM form that two buttons move back or forward by one calendar month.
 * initView binds the views from rootView, sets this fragment as their listener and calls
 * showCurrentMonth. showCurrentMonth builds the Date and formatter that onClick later changes and
 * formats.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.view.View;
import android.widget.TextView;

import com.brasatia.qiyifinance.base.BaseFragment;
import com.brasatia.qiyiplus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WaitAuditFragment extends BaseFragment implements View.OnClickListener{

	private TextView subtractDateView;
	private TextView showDateView;
	private TextView addDateView;
	private SimpleDateFormat monthFormat;
	private Date date;
	
	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		subtractDateView = (TextView) rootView.findViewById(R.id.txtv_subtract_date);
		showDateView = (TextView) rootView.findViewById(R.id.txtv_show_date);
		addDateView = (TextView) rootView.findViewById(R.id.txtv_add_date);
		subtractDateView.setOnClickListener(this);
		addDateView.setOnClickListener(this);
		showCurrentMonth();
	}

	@Override
	public void initData() {
		initLayout(R.layout.fragment_wait_audit);
	}

	@Override
	public void processingLogic() {

	}

	@SuppressWarnings({ "deprecation", "static-access" })
	private void showCurrentMonth(){
		monthFormat = new SimpleDateFormat("yyyy-MM");
		date = new Date();
		// pin to the first day so month steps never overflow into another month
		date.setDate(1);
		// The label is written once here; after that only onClick updates it.
		showDateView.setText(monthFormat.format(date));
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txtv_subtract_date:
			// Date rolls month -1 back to December of the prior year and month 12 forward to
			// January, so the label moves into the adjacent year.
			date.setMonth(date.getMonth()-1);
			showDateView.setText(monthFormat.format(date));
			break;
		case R.id.txtv_add_date:
			date.setMonth(date.getMonth()+1);
			showDateView.setText(monthFormat.format(date));
			break;
		default:
			break;
		}	
	}

}
