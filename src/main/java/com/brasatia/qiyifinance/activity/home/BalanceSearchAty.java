/*
 * Collects the filters for an income and expense query and hands them back to the screen that
 * opened this one. initData reads the type and the start and end dates from the launching intent,
 * and initView shows those dates in the two date rows. The user sets the range in one of two ways:
 * a bottom popup offers week, month, year or custom, or a shared DatePickerDialog edits either
 * end, and dateIndex records which end. The staff, project, department and contact rows each open
 * a picker screen under their own request code, and onActivityResult stores the bean that comes
 * back. The right title button packs everything into a Bundle and finishes.
 */
package com.brasatia.qiyifinance.activity.home;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasatia.qiyifinance.activity.manage.DepartmentManageAty;
import com.brasatia.qiyifinance.activity.manage.EmployeeManageAty;
import com.brasatia.qiyifinance.activity.manage.ProjectManageAty;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyifinance.bean.DepartmentBean;
import com.brasatia.qiyifinance.bean.ProjectBean;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyiplus.R;

import java.util.Calendar;

/**
 * 收支统计查询窗口
 */
public class BalanceSearchAty extends BaseActivity implements OnClickListener {
	private TextView titleText;
	private View shadowView;
	private RelativeLayout contentLayout;
	/**
	 * For each of these rows, child 1 is the TextView that shows the row's current value, and
	 * every getChildAt(1) call below depends on that layout order.
	 */
	private LinearLayout dateLayout, dateFromLayout, dateToLayout,
					staffLayout, projectLayout, sectionLayout, toLayout;
	private EditText remarkEdit;
	private LayoutInflater inflater;
	private PopupWindow timePopup;
	private DatePickerDialog datePickerDialog;
	
	/**
	 * These stay null until a picker returns a value, and the confirm step sends an empty id for
	 * any that are still null.
	 */
	private ContactCompanyBean contactCompany;
	private CustomerBean customer;
	private DepartmentBean department;
	private ProjectBean project;
	
	/**
	 * dateIndex is 1 when the end date is being edited; the two date rows set it and onDateSet
	 * reads it.
	 */
	private int outinType, dateIndex = 0; // 0表示开始日期设置
	private String dateFrom, dateTo;

	/**
	 * Each picker screen gets its own code so onActivityResult can tell which one replied.
	 */
	private final int contactRequestCode = 0x0004002;
	private final int staffRequestCode = 0x0004003;
	private final int departmentRequestCode = 0x0004004;
	private final int projectRequestCode = 0x0004005;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_balance_search);
	}

	@Override
	public void initData() {
		outinType = getIntent().getIntExtra("KEY_OUTIN_TYPE", 0);
		dateFrom = getIntent().getStringExtra("KEY_OUTIN_DATE_FROM");
		dateTo = getIntent().getStringExtra("KEY_OUTIN_DATE_TO");
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.txtv_title);
		titleText.setText(getString(R.string.balance_search));
		final ImageButton leftImgv = (ImageButton) findViewById(R.id.imgbtn_left);
		findViewById(R.id.imgbtn_right).setVisibility(View.GONE);
		findViewById(R.id.txtv_right).setVisibility(View.VISIBLE);
		leftImgv.setOnClickListener(this);
		findViewById(R.id.txtv_right).setOnClickListener(this);
		leftImgv.setBackgroundResource(R.drawable.img_back);
		
		dateLayout = (LinearLayout) findViewById(R.id.lay_balance_date);
		dateFromLayout = (LinearLayout) findViewById(R.id.lay_balance_date_f);
		dateToLayout = (LinearLayout) findViewById(R.id.lay_balance_date_t);
		staffLayout = (LinearLayout) findViewById(R.id.lay_balance_staff);
		projectLayout = (LinearLayout) findViewById(R.id.lay_balance_project);
		sectionLayout = (LinearLayout) findViewById(R.id.lay_balance_section);
		toLayout = (LinearLayout) findViewById(R.id.lay_balance_to);
		dateLayout.setOnClickListener(this);
		dateFromLayout.setOnClickListener(this);
		dateToLayout.setOnClickListener(this);
		staffLayout.setOnClickListener(this);
		projectLayout.setOnClickListener(this);
		sectionLayout.setOnClickListener(this);
		toLayout.setOnClickListener(this);
		((TextView) dateFromLayout.getChildAt(1)).setText(dateFrom);
		((TextView) dateToLayout.getChildAt(1)).setText(dateTo);
		
		remarkEdit = (EditText) findViewById(R.id.edt_remark);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initPopupWindow();
		contentLayout = (RelativeLayout) findViewById(R.id.lay_content);
		shadowView = findViewById(R.id.v_shadow);
		// The date passed here is never displayed, because the dialog is only shown from the two
		// date rows, and each calls updateDate with its current string first.
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				((TextView) dateLayout.getChildAt(1)).setText(getString(R.string.balance_search_c));
				if (dateIndex == 0) {
					// monthOfYear arrives zero-based, and updateDate also takes a zero-based
					// month, so formatIntByDate must return the month in the same form that
					// formatDateByInt accepts.
					dateFrom = DateUtils2.formatDateByInt(year, monthOfYear, dayOfMonth);
					((TextView) dateFromLayout.getChildAt(1)).setText(dateFrom);
				} else {
					dateTo = DateUtils2.formatDateByInt(year, monthOfYear, dayOfMonth);
					((TextView) dateToLayout.getChildAt(1)).setText(dateTo);
				}
			}
		}, 0, 0, 0);
	}
	
	/***
	 * 时间popup window
	 */
	private void initPopupWindow() {
		View popupView = inflater.inflate(R.layout.layout_balance_search, null, false);
		// The popup fills the whole screen and is focusable, so the v_space area acts as the
		// outside region, and the back key can dismiss it.
		timePopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupView.findViewById(R.id.v_space).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timePopup.dismiss();
			}
		});
		timePopup.setAnimationStyle(R.style.popup_anim_style);
		// Every dismissal path (v_space, a preset choice, the toggle or the back key) passes
		// through here, so the shadow overlay always fades out with the popup.
		timePopup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				shadowView.startAnimation(AnimationUtils.loadAnimation(BalanceSearchAty.this, R.anim.popup_fadeout));
				shadowView.setVisibility(View.GONE);
			}
		});
		popupView.findViewById(R.id.txtv_search_w).setOnClickListener(this);
		popupView.findViewById(R.id.txtv_search_m).setOnClickListener(this);
		popupView.findViewById(R.id.txtv_search_y).setOnClickListener(this);
		popupView.findViewById(R.id.txtv_search_c).setOnClickListener(this);
	}

	@Override
	public void processingLogic() {

	}
	
	/**
	 * Each call toggles the popup. When it opens, the shadow fades in first, and the popup is
	 * anchored to the bottom of contentLayout.
	 */
	public void showTimePop() {
		if (timePopup != null) {
			if (timePopup.isShowing()) {
				timePopup.dismiss();
			} else {
				shadowView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_fadein));
				shadowView.setVisibility(View.VISIBLE);
				timePopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_balance_date:
			showTimePop();
			break;
		case R.id.lay_balance_date_f:	// 开始日期选择
			// show() does not block, so setting dateIndex after it still takes effect before the
			// user can confirm a date.
			int[] dateF = DateUtils2.formatIntByDate(dateFrom);
			datePickerDialog.updateDate(dateF[0], dateF[1], dateF[2]);
			datePickerDialog.show();
			dateIndex = 0;
			break;
		case R.id.lay_balance_date_t:	// 结束日期选择
			int[] dateT = DateUtils2.formatIntByDate(dateTo);
			datePickerDialog.updateDate(dateT[0], dateT[1], dateT[2]);
			datePickerDialog.show();
			dateIndex = 1;
			break;
		case R.id.lay_balance_staff:
			Intent intentS = new Intent();
			intentS.setClass(this, EmployeeManageAty.class);
			intentS.putExtra("employee_bean", true);
			// Each of the three picker rows sends a true flag under the same key that its result
			// later arrives under.
			startActivityForResult(intentS, staffRequestCode);
			break;
		case R.id.lay_balance_project:
			Intent intentP = new Intent();
			intentP.setClass(this, ProjectManageAty.class);
			intentP.putExtra("project_bean", true);
			startActivityForResult(intentP, projectRequestCode);
			break;
		case R.id.lay_balance_section:
			Intent intentD = new Intent();
			intentD.setClass(this, DepartmentManageAty.class);
			intentD.putExtra("department_bean", true);
			startActivityForResult(intentD, departmentRequestCode);
			break;
		case R.id.lay_balance_to:
			Intent intentTo = new Intent();
			intentTo.setClass(this, ContactCompanyAty.class);
			startActivityForResult(intentTo, contactRequestCode);
			break;
		case R.id.imgbtn_left:
			finish();
			break;
		case R.id.txtv_search_w:	// 星期
			// Each preset computes both bounds from a fresh Calendar set to now. The Calendar
			// field chooses week, month or year, and offsets 0 and -1 give the start and the end.
			dateFrom = DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DAY_OF_WEEK, 0);
			dateTo = DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DAY_OF_WEEK, -1);
			((TextView) dateLayout.getChildAt(1)).setText(getString(R.string.balance_search_w));
			timePopup.dismiss();
			break;
		case R.id.txtv_search_m:	// 月
			dateFrom = DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DAY_OF_MONTH, 0);
			dateTo = DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DAY_OF_MONTH, -1);
			((TextView) dateLayout.getChildAt(1)).setText(getString(R.string.balance_search_m));
			timePopup.dismiss();
			break;
		case R.id.txtv_search_y:	// 年
			dateFrom = DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DAY_OF_YEAR, 0);
			dateTo = DateUtils2.getSpecialDate(Calendar.getInstance(), Calendar.DAY_OF_YEAR, -1);
			((TextView) dateLayout.getChildAt(1)).setText(getString(R.string.balance_search_y));
			timePopup.dismiss();
			break;
		case R.id.txtv_search_c:	// 自定义
			((TextView) dateLayout.getChildAt(1)).setText(getString(R.string.balance_search_c));
			timePopup.dismiss();
			break;
		case R.id.txtv_right:
			Bundle bundle = new Bundle();
			bundle.putString("detail_date_from", dateFrom);
			bundle.putString("detail_date_to", dateTo);
			// When no filter has been chosen, the value is an empty string rather than null. The
			// staff id comes from the CustomerBean's getCustomer_supplier_id.
			bundle.putString("staff_id", customer == null ?  "" : customer.getCustomer_supplier_id());
			bundle.putString("project_id", project == null ?  "" : project.getProject_id());
			bundle.putString("department_id", department == null ?  "" : department.getDepartment_id());
			bundle.putString("customer_supplier_id", contactCompany == null ?  "" : contactCompany.getCustomer_supplier_id());
			bundle.putString("remark", remarkEdit.getText().toString());
			Intent intent = new Intent();
			// The caller finds every filter inside the single "data" Bundle extra.
			intent.putExtra("data", bundle);
			setResult(0, intent);
			finish();
			break;
		}
		((TextView) dateFromLayout.getChildAt(1)).setText(dateFrom);
		((TextView) dateToLayout.getChildAt(1)).setText(dateTo);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked here; a missing Intent is the only thing that makes a reply be
		// ignored.
		if (requestCode == contactRequestCode && data != null) {
			// The contact screen reports which tab answered, and that tab decides which extra
			// holds the ContactCompanyBean.
			String key = data.getStringExtra("fragment");
			switch (key) {
			case "ClientFragment":
				contactCompany = (ContactCompanyBean) data.getSerializableExtra("ClientBean");
				break;
			case "ProviderFragment":
				contactCompany = (ContactCompanyBean) data.getSerializableExtra("ProviderBean");
				break;
			case "StaffFragment":
				contactCompany = (ContactCompanyBean) data.getSerializableExtra("StaffBean");
				break;
			}
			((TextView) toLayout.getChildAt(1)).setText(contactCompany.getLinkman());
		} else if (requestCode == staffRequestCode && data != null) {
			customer = (CustomerBean) data.getSerializableExtra("employee_bean");
			((TextView) staffLayout.getChildAt(1)).setText(customer.getLinkman());
		} else if (requestCode == departmentRequestCode && data != null) {
			department = (DepartmentBean) data.getSerializableExtra("department_bean");
			((TextView) sectionLayout.getChildAt(1)).setText(department.getDepartment_name());
		} else if (requestCode == projectRequestCode && data != null) {
			project = (ProjectBean) data.getSerializableExtra("project_bean");
			((TextView) projectLayout.getChildAt(1)).setText(project.getProject_name());
		}
		// Calls the base class after the fields and labels have been updated.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
