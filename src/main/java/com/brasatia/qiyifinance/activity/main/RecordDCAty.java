/*
 * Records a hedge entry against a receivable or payable detail passed in through the intent. The
 * amount arrives fixed and read-only; the user adds a date, an optional employee, department and
 * project, a remark and an optional photo. initData reads the extras and asks for storage and
 * camera permissions, and initView builds the form and its row of tags. Picker and photo results
 * come back through onActivityResult into the bean and path fields that submitRecord reads. The
 * photo must be picked or taken (12289/12290) and then cropped (12291) before photoPath is set;
 * handleResponse closes the screen on code 0 or sends the user to login on code 101.
 */
package com.brasatia.qiyifinance.activity.main;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.home.HedgingAty;
import com.brasatia.qiyifinance.activity.manage.DepartmentManageAty;
import com.brasatia.qiyifinance.activity.manage.EmployeeManageAty;
import com.brasatia.qiyifinance.activity.manage.ProjectManageAty;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyifinance.bean.DepartmentBean;
import com.brasatia.qiyifinance.bean.ProjectBean;
import com.brasatia.qiyifinance.callback.ImageUtils;
import com.brasatia.qiyifinance.ui.FlowLayout;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import okhttp3.Call;

public class RecordDCAty extends BaseActivity implements View.OnClickListener {
    private int ysyfType;//    应收应付
    private String payId;
    private String incomeId;
    private String customerSupplierId;
    private String amountValue;

    private EditText amountEdit;//金额
    private ImageButton photoView;//图片
    private EditText remarkEdit;//备注
    private FlowLayout exceptionFlow;//属性标签
    private int horizontalPadding = 0;
    private int verticalPadding = 0;
    private int itemMargin = 0;
    private FlowLayout.LayoutParams itemLayoutParams;//属性标签的布局参数

    private TextView dateView;//日期
    private TextView staffView;//员工
    private TextView sectionView;//部门
    private TextView projectView;//项目

    private TextView deletePhotoView;//删除
    private TextView showPhotoView;//查看
    private PopupWindow popupWindow;
    private View shadowView;
    private LayoutInflater inflater;
    private RelativeLayout contentLayout;

    private CustomerBean staffBean;//员工
    private DepartmentBean departmentBean;//部门
    private ProjectBean projectBean;

    private DatePickerDialog datePickerDialog;
    private Button saveButton;

    private ProgressDialog progressDialog;

    private String photoPath = null;
    private String photoFileName;
    private String cropPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record);
    }

    @Override
    public void initData() {
        // A value of 0 gives the title for hedging against receivables in initView; any other
        // value gives the title for payables.
        ysyfType = getIntent().getIntExtra("KEY_YSYF_TYPE", 0);
        payId = getIntent().getStringExtra("KEY_DC_FU_ID");
        incomeId = getIntent().getStringExtra("KEY_DC_SHOU_ID");
        // The customer or supplier id arrives under the extra key "fragment" and is sent unchanged
        // as customerSupplierId.
        customerSupplierId = getIntent().getStringExtra("fragment");
        amountValue = getIntent().getStringExtra("KEY_DC_VALUE");
        // The missing permissions are requested together with request code 0, so
        // onRequestPermissionsResult runs once and judges all of them.
        List<String> missing = new ArrayList<>();
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
            missing.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
            missing.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {
            missing.add(android.Manifest.permission.CAMERA);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 0);
        }

    }

    @Override
    public void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        saveButton = (Button) findViewById(R.id.btn_record_save);
        saveButton.setOnClickListener(this);
        // Only saving is wired on this screen, so the layout's delete button is hidden.
        findViewById(R.id.btn_record_delete).setVisibility(View.GONE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // initPopup inflates through this inflater, so the inflater must be assigned before this
        // call.
        initPopup();
        contentLayout = (RelativeLayout) findViewById(R.id.lay_content);
        shadowView = findViewById(R.id.v_shadow);
        TextView title = (TextView) findViewById(R.id.txtv_title);

        // The left button is hidden, and the right button closes the screen through onClick.
        findViewById(R.id.imgbtn_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgbtn_right).setOnClickListener(this);
        if (ysyfType == 0) {
            title.setText("与应收款对冲");
        } else {
            title.setText("与应付款对冲");
        }
        photoView = (ImageButton) findViewById(R.id.take_photo);
        photoView.setOnClickListener(this);

        amountEdit = (EditText) findViewById(R.id.edt_figure);
        remarkEdit = (EditText) findViewById(R.id.edt_remark);
        // The amount comes from the KEY_DC_VALUE extra and the field is then disabled, so the
        // value submitted is the one passed in.
        amountEdit.setText(amountValue);
        amountEdit.setEnabled(false);
        amountEdit.setTextColor(getResources().getColor(R.color.gray));

        //属性标签
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scale = dm.density;
        // Sizes are given in dp and turned into pixels with the display density. At density 2.0,
        // 10 dp becomes 20 px and 4 dp becomes 8 px. The int cast truncates, so at 1.5 the 4 dp
        // becomes 6 px.
        horizontalPadding = (int) (10 * scale);
        verticalPadding = (int) (4 * scale);
        itemMargin = (int) (10 * scale);
        itemLayoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        // Tags get only a left and top margin, which spaces each tag from the one before it and
        // from the row above.
        itemLayoutParams.setMargins(itemMargin, itemMargin, 0, 0);
        exceptionFlow = (FlowLayout) findViewById(R.id.fll_exception);
//		=====================日期=================
        Calendar calendar = Calendar.getInstance();
        dateView = new TextView(this);
        dateView.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)));
        dateView.setTextColor(getResources().getColor(R.color.gray));
        dateView.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        dateView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        exceptionFlow.addView(dateView, itemLayoutParams);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // datePickerDialog is assigned later in initView, but this handler only runs on a
                // tap, after initView has returned.
                datePickerDialog.show();
            }
        });

//		=====================员工=================
        staffView = new TextView(this);
        staffView.setText(getString(R.string.record_staff));
        staffView.setTextColor(getResources().getColor(R.color.gray));
        staffView.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        staffView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        exceptionFlow.addView(staffView, itemLayoutParams);
        staffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(RecordDCAty.this, EmployeeManageAty.class);
                intent.putExtra("employee_bean", true);
                // The result is matched to staffRequestCode in onActivityResult, and the chosen
                // bean comes back under the same "employee_bean" key.
                startActivityForResult(intent, staffRequestCode);

            }
        });

//		=====================部门=================
        sectionView = new TextView(this);
        sectionView.setText(getString(R.string.record_section));
        sectionView.setTextColor(getResources().getColor(R.color.gray));
        sectionView.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        sectionView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        exceptionFlow.addView(sectionView, itemLayoutParams);
        sectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(RecordDCAty.this, DepartmentManageAty.class);
                intent.putExtra("department_bean", true);
                startActivityForResult(intent, departmentRequestCode);
            }
        });

//		=====================项目=================
        projectView = new TextView(this);
        projectView.setText(getString(R.string.record_project));
        projectView.setTextColor(getResources().getColor(R.color.gray));
        projectView.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        projectView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        exceptionFlow.addView(projectView, itemLayoutParams);
        projectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入项目管理页面选择项目
                Intent intent = new Intent();
                intent.setClass(RecordDCAty.this, ProjectManageAty.class);
                intent.putExtra("project_bean", true);
                startActivityForResult(intent, projectRequestCode);
            }
        });

        // Only the tag text changes here; submitRecord reads the date straight from dateView, so
        // the label is the only store of the chosen date.
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                dateView.setText(DateUtils2.formatDateByInt(year, monthOfYear, dayOfMonth));
                exceptionFlow.invalidate();
            }
        };

        datePickerDialog = new DatePickerDialog(this, onDateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        // submitRecord neither fills nor sends these sections, so they are hidden.
        findViewById(R.id.lay_account).setVisibility(View.GONE);
        findViewById(R.id.lay_type).setVisibility(View.GONE);
        findViewById(R.id.lay_tanxiao).setVisibility(View.GONE);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //请求如果取消，数组就是空的
        int requestLen = permissions.length;
        int grantedLen = 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedLen++;
            }
        }
        if (requestLen > 0 && requestLen == grantedLen) {
            // mkdir creates only one level, so qiyifinance must be made before qyc inside it.
            File file = new File(Environment.getExternalStorageDirectory() + "/qiyifinance/");
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(Environment.getExternalStorageDirectory() + "/qiyifinance/qyc");
            if (!file.exists()) {
                file.mkdir();
            }
        } else {

            Toast.makeText(this, getString(R.string.app_permission_deny), Toast.LENGTH_LONG).show();
        }
    }


    private void initPopup() {
        // The popup fills the screen and is focusable. A tap on the v_space area dismisses it, and
        // every dismissal fades the shadow out and hides it.
        View view = inflater.inflate(R.layout.layout_photo, null, false);
        popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, true);
        view.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.popup_anim_style);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(RecordDCAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });

        // Each of the four options routes to this activity's onClick, where the view id picks the
        // action.
        view.findViewById(R.id.txtv_pic_photo).setOnClickListener(this);
        view.findViewById(R.id.txtv_take_photo).setOnClickListener(this);
        view.findViewById(R.id.txtv_delete_photo).setOnClickListener(this);
        view.findViewById(R.id.txtv_show_photo).setOnClickListener(this);

        deletePhotoView = (TextView) view.findViewById(R.id.txtv_delete_photo);
        showPhotoView = (TextView) view.findViewById(R.id.txtv_show_photo);
    }

    /**
     * 弹出popup图片展示
     */
    public void showPop() {
        // Delete and view are offered only when a cropped photo path is set.
        if (photoPath == null || photoPath.equals("")) {
            deletePhotoView.setVisibility(View.GONE);
            showPhotoView.setVisibility(View.GONE);
        } else {
            deletePhotoView.setVisibility(View.VISIBLE);
            showPhotoView.setVisibility(View.VISIBLE);
        }
        if (popupWindow != null) {
            // A second call while the popup is showing closes it, so the photo button works as a
            // toggle.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                shadowView.startAnimation(AnimationUtils.loadAnimation(RecordDCAty.this, R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                popupWindow.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);

            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.take_photo:
                showPop();
                break;
            case R.id.btn_record_save:
                submitRecord();
                break;

            case R.id.imgbtn_right:
                RecordDCAty.this.finish();
                break;

            case R.id.txtv_delete_photo://删除
                // Deleting the file and clearing photoPath makes the next save take the no-file
                // request, and showPop then hides delete and view.
                File f = new File(photoPath);
                f.delete();
                popupWindow.dismiss();
                photoView.setImageBitmap(null);
                photoPath = null;
                break;

            case R.id.txtv_show_photo://查看
                if (photoPath != null) {
                    Intent showIntent = new Intent(this, ShowPicAty.class);
                    showIntent.putExtra("KEY_SHOW_PIC", photoPath);
                    startActivity(showIntent);
                }
                popupWindow.dismiss();
                break;

            case R.id.txtv_pic_photo://图库
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent,
                        "Select Pic");
                // The gallery result is handled by the 12289 branch of onActivityResult.
                startActivityForResult(wrapperIntent, 12289);
                popupWindow.dismiss();
                break;

            case R.id.txtv_take_photo://拍照
                Intent starCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The millisecond timestamp name is kept in a field because onActivityResult
                // rebuilds the camera file's path from it.
                photoFileName = System.currentTimeMillis() + ".jpg";
                // The camera writes the full image to imageDirectory plus photoFileName. The 12290
                // branch of onActivityResult reads the same path back.
                String mPicPath = ImageUtils.imageDirectory + photoFileName;
                starCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPicPath)));
                startActivityForResult(starCameraIntent,
                        12290);
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * These codes must differ from the photo codes 12289 to 12291 so that onActivityResult's
     * if-chain can tell the results apart.
     */
    private final int staffRequestCode = 0x4003;
    private final int departmentRequestCode = 0x4004;
    private final int projectRequestCode = 0x4005;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, camera or crop leaves every current selection as it was.
        if (resultCode == RESULT_CANCELED)
            return;
        if (requestCode == 12289) {//读取本地
            if (data == null) {
                //用户未选择任何文件，直接返回
                Toast.makeText(RecordDCAty.this, "读取文件失败~~", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            String strPicturePath = ImageUtils.getLocalChoosePicName(RecordDCAty.this, data);
            // The cropped image goes to a new timestamped file, leaving the chosen source
            // untouched. photoPath is set to that target once the crop finishes.
            cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
            // The gallery and camera branches both pass a source and a fresh cropPath into the
            // same crop call, so the 12291 branch handles either.
            ImageUtils.progressCutPic(this, strPicturePath, cropPath, 1024, 768);
        } else if (requestCode == 12290) {//拍照
            String strfilePath = ImageUtils.imageDirectory + photoFileName;
            cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
            ImageUtils.progressCutPic(this, strfilePath, cropPath, 1024, 768);
        } else if (requestCode == 12291) {//裁剪完成
            // photoPath is set only here, after the crop. The file is then compressed in place and
            // shown in the photo button.
            photoPath = cropPath;
            ImageUtils.compressPic(this, photoPath, 90);
            FinalBitmap bitmap = FinalBitmap.create(this);
            bitmap.display(photoView, photoPath);
        } //添加员工，部门，项目
        else if (requestCode == staffRequestCode) {
            if (data != null) {
                staffBean = (CustomerBean) data.getSerializableExtra("employee_bean");
                staffView.setText(staffBean.getLinkman());
            }
        } else if (requestCode == departmentRequestCode) {
            if (data != null) {
                departmentBean = (DepartmentBean) data.getSerializableExtra("department_bean");
                sectionView.setText(departmentBean.getDepartment_name());
            }
        } else if (requestCode == projectRequestCode) {
            if (data != null) {
                projectBean = (ProjectBean) data.getSerializableExtra("project_bean");
                projectView.setText(projectBean.getProject_name());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submitRecord() {
        // The button stays disabled until handleResponse re-enables it. Both callbacks of each
        // request call handleResponse, so a second tap cannot send a duplicate.
        saveButton.setEnabled(false);
        progressDialog.show();
        File file = null;
        String url;
        // With no photo, or a path starting with "http", the first endpoint is used without a
        // file. A local path picks the second endpoint and uploads that file.
        if (photoPath == null || photoPath.startsWith("http")) {
            url = "https://api.ledger.example/detail/hedgeForMobile";
        } else {
            url = "https://api.ledger.example/detail/multiHedge";
            file = new File(photoPath);
        }

        Map<String, String> params = new HashMap<>();

        params.put("amount", amountEdit == null ? "" : amountEdit.getText().toString());//金额
        params.put("payDetailId", payId);
        params.put("incomeDetailId", incomeId);
        params.put("customerSupplierId", customerSupplierId);
        params.put("detailDate", amountEdit == null ? "" : amountEdit.getText().toString());
        params.put("detailDate", dateView.getText().toString());//日期
        params.put("remark", remarkEdit.getText().toString());//备注
        // An optional selection that was not made, or that has a null id, is sent as an empty
        // string.
        params.put("projectId", projectBean != null && projectBean.getProject_id() != null ? projectBean.getProject_id() : "");//项目
        params.put("staffId", staffBean != null && staffBean.getCustomer_supplier_id() != null ? staffBean.getCustomer_supplier_id() : "");//员工
        params.put("departmentId", departmentBean != null && departmentBean.getDepartment_id() != null ? departmentBean.getDepartment_id() : "");//部门

        if (file == null) {
            HttpUtils.post(this, params, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Passing null makes handleResponse show the network error and re-enable the
                    // save button.
                    handleResponse(null);
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();
                    handleResponse(response);
                }
            });
        } else {
            // The photo goes under the form field "imgFile", together with the same parameters as
            // the plain post.
            HttpUtils.postParamAndFile(this, params, "imgFile", file, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    handleResponse(null);
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    progressDialog.dismiss();
                    handleResponse(response);
                }
            });
        }


    }

    /**
     * The button is re-enabled first, whatever the outcome. A null response shows a network error.
     * Code 0 closes the screen, sets HedgingAty's static finishOnResume flag and shows the server
     * message. Code 101 clears the stored token, finishes every activity in ActivityStack and
     * opens login. Any other code, or a body that does not parse, leaves the user on the form with
     * no message.
     */
    private void handleResponse(String response) {
        saveButton.setEnabled(true);
        Bean_S_Base bean;
        if (response == null) {
            Toast.makeText(RecordDCAty.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            bean = JsonUtils.getModle(response, Bean_S_Base.class);
            if (bean != null) {
                if (bean.getCode() == 0) {
                    finish();
                    HedgingAty.finishOnResume = true;
                    Toast.makeText(RecordDCAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                } else if (bean.getCode() == 101) {
                    ToastHelper.startShortToast(
                            "您已掉线，请重新登录", RecordDCAty.this);
                    LoginPreferences.getInstance(getApplicationContext())
                            .setBtokenId("");
                    Intent intent2 = new Intent(RecordDCAty.this,
                            LoginAty.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityStack.finishAll();
                    startActivity(intent2);
                }
            }
        }
    }

}
