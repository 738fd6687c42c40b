/*
 * Records a transfer against an existing receivable or payable detail. The detail and a type code
 * come from the launching intent; the form is filled with the detail's balance, date, remark and
 * tags, and is reshaped for type codes 16, 19, 18 and 21. The user picks date, staff, department,
 * project, category or account through screens started for result, and may attach a photo from the
 * camera or gallery followed by a crop step. onActivityResult stores each pick in fields that the
 * save path and submitRecord read later. Saving checks the amount against the detail's balance,
 * then posts a plain form or a multipart form with the image, and handleResponse closes the
 * screen, sends the user to login, or shows an error. initView reads detail and ysyfType, so
 * initData must run first.
 */
package com.brasatia.qiyifinance.activity.main;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.account.AccountPickAty;
import com.brasatia.qiyifinance.activity.manage.DepartmentManageAty;
import com.brasatia.qiyifinance.activity.manage.EmployeeManageAty;
import com.brasatia.qiyifinance.activity.manage.ExpendTypeAty;
import com.brasatia.qiyifinance.activity.manage.IncomeTypeAty;
import com.brasatia.qiyifinance.activity.manage.ProjectManageAty;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.AccountBean;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyifinance.bean.DepartmentBean;
import com.brasatia.qiyifinance.bean.IncomeExpandBean;
import com.brasatia.qiyifinance.bean.ProjectBean;
import com.brasatia.qiyifinance.callback.ImageUtils;
import com.brasatia.qiyifinance.ui.FlowLayout;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import okhttp3.Call;

/**
 * 转账记录界面
 *
 */

public class RecordZhuanAty extends BaseActivity implements OnClickListener {


    /**
     * Path of the current attachment: a remote URL copied from the detail, or a local file path
     * under ImageUtils.imageDirectory. Null or empty means there is no photo, which hides the
     * delete and view options in showPop and makes submitRecord use the plain form post.
     */
    private String photoPath = null;
    /**
     * Holds the value photoPath had before a new pick or capture overwrote it, so a cancelled
     * 12291 result can put it back.
     */
    private String previousPhotoPath = null;
    /**
     * Name of the file the camera was asked to write. It is kept between the capture request and
     * its 12290 result so the handler can rebuild the same path.
     */
    private String photoFileName;
    private RelativeLayout contentLayout;
    private TextView deletePhotoText;
    private TextView showPhotoText;
    private View shadowView;
    private PopupWindow photoPopup;
    private LayoutInflater inflater;

    /**
     * 控件
     */
    private Button saveButton;
    /**
     * Shows the attached image and opens the photo menu when tapped.
     */
    private ImageButton takePhotoButton;

    /**
     * Amount input. Its watcher trims leading zeros and limits the digits, and its text is sent as
     * "amount" and compared with the detail's balance on save.
     */
    private EditText figureEdit;

    /**
     * 操作部门
     */
    private FlowLayout exceptionLayout;
    private TextView staffText;
    private TextView departmentText;
    private TextView projectText;
    /**
     * One LayoutParams instance is shared by all four tags added to exceptionLayout; its margins
     * are set in initView.
     */
    private FlowLayout.LayoutParams tagParams;
    /**
     * Pixel sizes computed in initView from the display density; they stay zero until then.
     */
    private int horizontalPadding = 0;
    private int verticalPadding = 0;
    private int margin = 0;
    /**
     * 账户
     */
    private LinearLayout accountLayout;
    /**
     * Holds the amortization month input as its child at index 2. It is hidden for types 19, 18
     * and 21.
     */
    private LinearLayout tanxiaoLayout;
    private LinearLayout typeLayout;
    private TextView typeText;
    private TextView remarkDateText;
    private TextView amountText;
    private TextView shengyuText;
    private TextView tipText;
    /**
     * Account picked in AccountPickAty. It is required before saving for types 18 and 21, and its
     * id is sent as both payAccount and incomeAccount.
     */
    private AccountBean account;
    private EditText remarkEdit;
    /**
     * Date tag built in code rather than taken from the layout; its current text is sent as
     * detailDate.
     */
    private TextView pickedDateText;//选中的日期
    private DatePickerDialog datePicker;

    private CustomerBean staff;//员工
    private DepartmentBean department;//部门
    private ProjectBean project;//项目
    /**
     * Read from the KEY_YSYF_TYPE extra with default 0. It selects the form layout, the category
     * picker, the field required on save and the result key for the category, and it is sent as
     * detailType.
     */
    private int ysyfType;//单据分类， 应收， 应付等等
    /**
     * Set only for types 16 and 19, each from a different result extra; it is required before
     * saving for those types.
     */
    private IncomeExpandBean category;//收入分类或支出分类
    /**
     * Detail from the KEY_DETAIL_DATA extra. It supplies the balance, ids and labels, and both the
     * save branch of onClick and submitRecord read it, so those paths expect it to be present.
     */
    private AccountDetailBean detail;

    /**
     * These codes tell picker results apart in onActivityResult, so they must differ from each
     * other and from 12289, 12290 and 12291, which the photo flow uses.
     */
    private final int accountRequestCode = 0x4000;//请求码常量
    private final int typeRequestCode = 0x4001;//请求码常量
    private final int staffRequestCode = 0x4003;//请求码常量
    private final int departmentRequestCode = 0x4004;//请求码常量
    private final int projectRequestCode = 0x4005;//请求码常量

    /**
     * Shown when saving starts and dismissed in both HTTP callbacks of submitRecord.
     */
    private ProgressDialog progressDialog;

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

        // Both extras are read here so that initView can fill and reshape the form from them.
        ysyfType = getIntent().getIntExtra("KEY_YSYF_TYPE", 0);
        detail = (AccountDetailBean) getIntent().getSerializableExtra("KEY_DETAIL_DATA");

        //动态申请权限
        List<String> missing = new ArrayList<>();
        // Each permission is checked on its own so only the missing ones are requested. When all
        // three are already granted, no request is made and the folder creation in
        // onRequestPermissionsResult does not run.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (!missing.isEmpty()) {
            // One request with code 0 covers all missing permissions; the outcome arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 0);
        }
    }

    @Override
    public void initView() {
        // Created here and shown in onClick just before submitRecord, so saving depends on
        // initView having run.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        //保存按钮
        saveButton = (Button) findViewById(R.id.btn_record_save);
        saveButton.setOnClickListener(this);
        //不需要删除按钮
        findViewById(R.id.btn_record_delete).setVisibility(View.GONE);

        // The inflater must exist before initPhotoPopup, which inflates the photo menu with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initPhotoPopup();
        // contentLayout anchors the photo popup and shadowView dims the screen behind it. Both are
        // used only once the popup is shown or dismissed, so assigning them after initPhotoPopup
        // is enough.
        contentLayout = (RelativeLayout) findViewById(R.id.lay_content);
        shadowView = findViewById(R.id.v_shadow);

        TextView title = (TextView) findViewById(R.id.txtv_title);
        findViewById(R.id.imgbtn_left).setVisibility(View.INVISIBLE);

        //关闭按钮
        findViewById(R.id.imgbtn_right).setOnClickListener(this);
        //拍照
        takePhotoButton = (ImageButton) findViewById(R.id.take_photo);
        takePhotoButton.setOnClickListener(this);
        //金额
        figureEdit = (EditText) findViewById(R.id.edt_figure);
        //备注
        remarkEdit = (EditText) findViewById(R.id.edt_remark);
        //只能输入小数点前12位，后两位
        figureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = s.toString();
                // Leading zero rule: "05" becomes "5" and the caret moves to the end, while "0"
                // and "0.5" stay. setText runs this watcher again with the new text, so "005"
                // loses one zero per pass until it reaches "5".
                if (num.length() > 1 && num.startsWith("0") && !num.startsWith("0.")) {
                    figureEdit.setText(num.substring(1));
                    figureEdit.setSelection(figureEdit.getText().length());
                } else {
                    // With no dot, a thirteenth digit is removed from the end, keeping the whole
                    // number to twelve digits. This cap is checked only while no dot is present.
                    int indexDot = num.indexOf(".");
                    if (indexDot < 0) {
                        if (num.length() > 12) {
                            s.delete(num.length() - 1, num.length());
                        }
                    } else {
                        // Too many decimals: for "1.234" the dot is at index 1 and 5 - 1 - 1 = 3 >
                        // 2, so the character at index 4 is deleted, giving "1.23". num is read
                        // again because the Editable has changed.
                        if (num.length() - indexDot - 1 > 2) {
                            s.delete(indexDot + 3, indexDot + 4);
                            num = s.toString();
                        }
                        //如果输入了两个点
                        if (num.indexOf(".") != num.lastIndexOf(".")) {
                            s.delete(num.lastIndexOf("."), num.lastIndexOf(".") + 1);
                        }
                    }
                }
            }
        });
        //聚合布局
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts dp to pixels: at density 2.0 the tag padding becomes 20 by 8 pixels and the
        // margin 20 pixels.
        float scale = dm.density;

        horizontalPadding = (int) (10 * scale);
        verticalPadding = (int) (4 * scale);
        margin = (int) (10 * scale);
        tagParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Each tag gets only a left and top margin, which spaces the tags as they wrap.
        tagParams.setMargins(margin, margin, 0, 0);
        exceptionLayout = (FlowLayout) findViewById(R.id.fll_exception);

        // This single calendar supplies today's date both for the initial tag text and for the
        // date picker's starting values.
        Calendar calendar = Calendar.getInstance();
        pickedDateText = new TextView(this);
        // Passes Calendar's zero-based month. DatePickerDialog's onDateSet also gives a zero-based
        // month, so both paths go through formatDateByInt the same way.
        pickedDateText.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
        pickedDateText.setTextColor(getResources().getColor(R.color.gray));
        pickedDateText.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        pickedDateText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        exceptionLayout.addView(pickedDateText, tagParams);
        pickedDateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // datePicker is assigned later in this method. A click can only arrive after
                // initView returns, so the picker exists by then.
                datePicker.show();
            }
        });

        // The staff, department and project tags start with placeholder labels, and
        // onActivityResult replaces each label with the picked name.
        staffText = new TextView(this);
        staffText.setText(getString(R.string.record_staff));
        staffText.setTextColor(getResources().getColor(R.color.gray));
        staffText.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        staffText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        exceptionLayout.addView(staffText, tagParams);
        staffText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RecordZhuanAty.this, EmployeeManageAty.class);
                intent.putExtra("employee_bean", true);//简单实体bean
                startActivityForResult(intent, staffRequestCode);
            }
        });

        departmentText = new TextView(this);
        departmentText.setText(getString(R.string.record_section));
        departmentText.setTextColor(getResources().getColor(R.color.gray));
        departmentText.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        departmentText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        exceptionLayout.addView(departmentText, tagParams);
        departmentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RecordZhuanAty.this, DepartmentManageAty.class);
                intent.putExtra("department_bean", true);//简单实体bean
                startActivityForResult(intent, departmentRequestCode);
            }
        });

        projectText = new TextView(this);
        projectText.setText(getString(R.string.record_project));
        projectText.setTextColor(getResources().getColor(R.color.gray));
        projectText.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        projectText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        exceptionLayout.addView(projectText, tagParams);
        projectText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RecordZhuanAty.this, ProjectManageAty.class);
                intent.putExtra("project_bean", true);//简单实体bean
                startActivityForResult(intent, projectRequestCode);
            }
        });
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                pickedDateText.setText(DateUtils2.formatDateByInt(year, monthOfYear, dayOfMonth));
                exceptionLayout.invalidate();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        //账户
        accountLayout = (LinearLayout) findViewById(R.id.lay_account);
        typeLayout = (LinearLayout) findViewById(R.id.lay_type);
        tanxiaoLayout = (LinearLayout) findViewById(R.id.lay_tanxiao);
        accountLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        final TextView tanxiaoTxt = (TextView) findViewById(R.id.tanxiao_title2);
        // The amortization input is taken by position as the layout's third child. Reordering that
        // layout's children breaks this cast and the same lookup in submitRecord.
        EditText tanxiao = (EditText) tanxiaoLayout.getChildAt(2);
        tanxiao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text or exactly "0" shows the no-amortization suffix; any other text,
                // including "00", shows the plain months suffix.
                if (s.toString().equals("0") || s.toString().equals("")) {
                    tanxiaoTxt.setText("个月（不摊销）");
                } else {
                    tanxiaoTxt.setText("个月");
                }
            }
        });

        // The two transfer rows are made visible here; they show the detail's category, date,
        // amount and balance, and a tip.
        findViewById(R.id.lay_zhuan1).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_zhuan2).setVisibility(View.VISIBLE);
        typeText = (TextView) findViewById(R.id.txtv_zhuan_type);
        remarkDateText = (TextView) findViewById(R.id.txtv_zhuan_date);
        amountText = (TextView) findViewById(R.id.txtv_zhuan_amount);
        shengyuText = (TextView) findViewById(R.id.txtv_zhuan_balance);
        tipText = (TextView) findViewById(R.id.txtv_zhuan_tip);

        // Without a detail the form keeps its placeholders and no type-specific layout is applied.
        if (detail != null) {
            //addImg信息
            String url = detail.getImgUrl();
            // A remote image URL is displayed and stored as photoPath. submitRecord recognises the
            // "http" prefix and does not upload it again.
            if (url != null) {
                FinalBitmap bitmap = FinalBitmap.create(this);
                bitmap.display(takePhotoButton, url);
                photoPath = url;
            }

            // The amount field starts at the remaining balance, which is also the upper limit
            // checked on save.
            figureEdit.setText(detail.getBalance());
            // Keeps only the first ten characters of the detail date for the date tag, while the
            // transfer row below shows the full value.
            pickedDateText.setText(detail.getDetailDate().substring(0, 10));
            remarkEdit.setText(detail.getRemark());
            projectText.setText("".equals(detail.getProjectName()) ? getString(R.string.record_project) : detail.getProjectName());
            departmentText.setText("".equals(detail.getDepartmentName()) ? getString(R.string.record_section) : detail.getDepartmentName());
            // Only an exact empty name keeps the placeholder; any other value replaces it.
            staffText.setText("".equals(detail.getStaffor()) ? getString(R.string.record_staff) : detail.getStaffor());

            // Together with shengyuText this shows "amount/balance", in the order the tip label
            // below describes.
            amountText.setText(detail.getAmount() + "/");
            shengyuText.setText(detail.getBalance());
            
            remarkDateText.setText(detail.getDetailDate());
            typeText.setText(detail.getCategoryName());

            //根据单据类型调整界面
            switch (ysyfType) {
                case 16:
                    title.setText("应收转支出-" + detail.getLinkman());
                    accountLayout.setVisibility(View.GONE);
                    tipText.setText("应收金额/余额");
                    break;
                case 19:
                    title.setText("应付转收入-" + detail.getLinkman());
                    tanxiaoLayout.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.GONE);
                    tipText.setText("应付金额/余额");
                    break;
                case 18:
                    title.setText("退回-" + detail.getLinkman());
                    tanxiaoLayout.setVisibility(View.GONE);
                    typeLayout.setVisibility(View.GONE);
                    tipText.setText("已收金额/余额");
                    typeText.setText("收款");
                    // The account row's child at index 1 gets a label here, and onActivityResult
                    // overwrites the same view with the picked account's name.
                    TextView txt = (TextView) accountLayout.getChildAt(1);
                    txt.setText("付款账户");
                    break;
                case 21:
                    title.setText("收回-" + detail.getLinkman());
                    tanxiaoLayout.setVisibility(View.GONE);
                    typeLayout.setVisibility(View.GONE);
                    tipText.setText("已付金额/余额");
                    typeText.setText("收款");
                    TextView txt2 = (TextView) accountLayout.getChildAt(1);
                    txt2.setText("收款账户");
                    break;
            }
        }

    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result where every requested permission was granted creates the folders. An empty
        // result array means the request was interrupted. initData makes one request with code 0
        // for all missing permissions.
        int requestLen = permissions.length;
        // Counts grants separately from the request size, so a result with any denied permission
        // fails the comparison below.
        int grantedLen = 0;
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedLen++;
            }
        }
        // requestLen > 0 excludes the empty result of an interrupted request. If every requested
        // permission is granted, two folders are created; otherwise the deny toast is shown.
        if (requestLen > 0 && requestLen == grantedLen) {
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/qiyifinance/");
            // mkdir creates one level only, so the parent folder is made before its qyc subfolder.
            if (!file.exists()) {
                file.mkdir();
            }
            File file1 = new File(Environment.getExternalStorageDirectory()
                    + "/qiyifinance/qyc");
            if (!file1.exists()) {
                file1.mkdir();
            }

        } else {
            Toast.makeText(this, getString(R.string.app_permission_deny),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 初始化拍照PopWindow
     */
    private void initPhotoPopup() {
        // Inflated without a parent; the PopupWindow supplies full width and height and is
        // focusable.
        View photoView = inflater.inflate(R.layout.layout_photo, null, false);
        // 创建PopupWindow实例
        photoPopup = new PopupWindow(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        // v_space is the area outside the menu, so tapping it closes the popup.
        photoView.findViewById(R.id.v_space).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
            }
        });
        // 设置动画效果
        photoPopup.setAnimationStyle(R.style.popup_anim_style);
        // Each dismissal, whether from a menu option, an outside tap or showPop, fades out and
        // hides the shadow, so the callers do not hide it themselves.
        photoPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(RecordZhuanAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });
        // 选择从相册中获取
        photoView.findViewById(R.id.txtv_pic_photo).setOnClickListener(this);
        // 拍照
        photoView.findViewById(R.id.txtv_take_photo).setOnClickListener(this);
        // 删除附件
        photoView.findViewById(R.id.txtv_delete_photo).setOnClickListener(this);
        // 查看附件
        photoView.findViewById(R.id.txtv_show_photo).setOnClickListener(this);

        // Kept as fields so showPop can hide these two options when there is no photo.
        deletePhotoText = (TextView) photoView.findViewById(R.id.txtv_delete_photo);
        showPhotoText = (TextView) photoView.findViewById(R.id.txtv_show_photo);
    }

    /**
     * 显示拍照的PopWindow
     */
    public void showPop() {
        // 根据是否有照片设置删除选项和查看选项可点
        if (photoPath != null && !photoPath.equals("")) {
            // Delete and view are offered whenever photoPath is non-empty, including a remote URL
            // taken from the detail.
            deletePhotoText.setVisibility(View.VISIBLE);
            showPhotoText.setVisibility(View.VISIBLE);
        } else {
            deletePhotoText.setVisibility(View.GONE);
            showPhotoText.setVisibility(View.GONE);
        }
        // 显示或隐藏PopupWindow
        if (photoPopup != null) {
            // Tapping the photo button while the popup is open closes it; otherwise the shadow
            // fades in and the menu opens at the bottom of contentLayout.
            if (photoPopup.isShowing()) {
                photoPopup.dismiss();
            } else {
                shadowView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                photoPopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo://拍照

                showPop();

                break;
            case R.id.lay_account://账户
                Intent goAccount = new Intent(this, AccountPickAty.class);
                goAccount.putExtra("KEY_ACCOUNT_TYPE", 4);
                startActivityForResult(goAccount, accountRequestCode);

                break;
            case R.id.lay_type://类别
                Intent goType = null;
                //收入/支出类别
                if (ysyfType == 16) {
                    // Type 16 opens the expense category list and type 19 the income list.
                    // onActivityResult reads the matching result key for each type.
                    goType = new Intent(this, ExpendTypeAty.class);
                    goType.putExtra("employee_bean", true);//简单实体bean
                } else if (ysyfType == 19) {
                    goType = new Intent(this, IncomeTypeAty.class);
                    goType.putExtra("income_bean", true);//简单实体bean
                }
                startActivityForResult(goType, typeRequestCode);
                break;

            case R.id.btn_record_save://保存

                try {
                    // Only the exact text "0" is refused as zero. parseDouble throws on empty or
                    // malformed text such as ".", and the catch then shows the invalid amount
                    // toast.
                    String strNum = figureEdit.getText().toString();
                    if (strNum.equals("0")) {
                        Toast.makeText(RecordZhuanAty.this, "金额必须大于0", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Double.parseDouble(strNum);
                } catch (NumberFormatException e) {
                    Toast.makeText(RecordZhuanAty.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判空
                if (ysyfType == 16 || ysyfType == 19) {
                    // The required pick depends on the type: a category for 16 and 19, an account
                    // for 18 and 21. Other codes require neither.
                    if (category == null) {
                        Toast.makeText(RecordZhuanAty.this, "请选择类别", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (ysyfType == 18 || ysyfType == 21) {
                    if (account == null) {
                        Toast.makeText(RecordZhuanAty.this, "请选择账户", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //判断金额
                double xx = Double.parseDouble(figureEdit.getText().toString());
                // The entered amount may equal the balance but not exceed it: with a balance of
                // "100.00", 100 passes and 100.01 is refused.
                double yy = Double.parseDouble(detail.getBalance());
                if (xx > yy) {
                    Toast.makeText(RecordZhuanAty.this, "输入金额不能大于余额", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog stays up until one of the HTTP callbacks in submitRecord dismisses
                // it.
                progressDialog.show();
                submitRecord();

                break;

            case R.id.imgbtn_right:
                finish();
                break;
            case R.id.txtv_delete_photo:

                // Deletes the file at photoPath and clears the button image. photoPath becomes
                // null, so the next save uses the plain post.
                new File(photoPath).delete();
                photoPopup.dismiss();
                takePhotoButton.setImageBitmap(null);
                photoPath = null;

                break;
            case R.id.txtv_show_photo:

                if (photoPath != null && !photoPath.equals("")) {
                    Intent showIntent = new Intent(RecordZhuanAty.this, ShowPicAty.class);
                    showIntent.putExtra("KEY_SHOW_PIC", photoPath);
                    startActivity(showIntent);
                }
                photoPopup.dismiss();

                break;
            case R.id.txtv_take_photo:

                Intent starCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A millisecond timestamp names the capture file, and photoFileName keeps the name
                // for the 12290 result.
                photoFileName = System.currentTimeMillis() + ".jpg";
                String mPicPath = ImageUtils.imageDirectory + photoFileName;
                starCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(mPicPath)));
                // 12290 marks a camera capture in onActivityResult.
                startActivityForResult(starCameraIntent, 12290);
                photoPopup.dismiss();

                break;
            case R.id.txtv_pic_photo:

                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent,
                        "Select Pic");
                // 12289 marks a gallery pick in onActivityResult.
                startActivityForResult(wrapperIntent, 12289);

                photoPopup.dismiss();

                break;
        }
    }

    /**
     * 处理activity返回值方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip the call to super. A cancelled crop restores the previous photo
        // path.
        if (resultCode != RESULT_CANCELED) {
            // 从相册选择照片
            if (requestCode == 12289) {
                // A gallery result without data stops here with a toast, before photoPath is
                // changed.
                if (data == null) {
                    Toast.makeText(this, "读取文件失败~~", Toast.LENGTH_SHORT).show();
                    return;
                }

                String strPicturePath = ImageUtils.getLocalChoosePicName(this, data);
                // The old path is saved before a new timestamped target replaces it.
                // progressCutPic receives the chosen picture, the new target path, and 1024 and
                // 768.
                previousPhotoPath = photoPath;
                photoPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                // 裁剪照片
                ImageUtils.progressCutPic(this, strPicturePath, photoPath, 1024, 768);

            } else if (requestCode == 12290) {// 拍照
                // The captured file's path is rebuilt from photoFileName, then the same
                // save-and-retarget steps as in the gallery branch follow.
                String strfilePath = ImageUtils.imageDirectory + photoFileName;
                previousPhotoPath = photoPath;
                photoPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                // 裁剪照片
                ImageUtils.progressCutPic(this, strfilePath, photoPath, 1024, 768);
            } else if (requestCode == 12291) {
                // 压缩照片
                ImageUtils.compressPic(this, photoPath, 90);
                // 显示照片
                FinalBitmap bitmap = FinalBitmap.create(this);
                // After compression, the image at photoPath is shown on the photo button.
                bitmap.display(takePhotoButton, photoPath);
            } else if (requestCode == accountRequestCode && data != null) {//账户
                account = (AccountBean) data.getSerializableExtra("data");
                TextView txt = (TextView) accountLayout.getChildAt(1);
                txt.setText(account.getName());
            } else if (requestCode == typeRequestCode && data != null) {//支出类别

                TextView txt = (TextView) typeLayout.getChildAt(1);
                // The result key depends on the type: "ecpand_bean" for 16 and "income_bean" for
                // 19. For other types the category stays unchanged.
                if (ysyfType == 16) {
                    category = (IncomeExpandBean) data.getSerializableExtra("ecpand_bean");
                    txt.setText(category.getName());
                } else if (ysyfType == 19) {
                    category = (IncomeExpandBean) data.getSerializableExtra("income_bean");
                    txt.setText(category.getName());
                }
            } else if (requestCode == staffRequestCode && data != null) {//员工

                staff = (CustomerBean) data.getSerializableExtra("employee_bean");
                staffText.setText(staff.getLinkman());

            } else if (requestCode == departmentRequestCode && data != null) {//部门

                department = (DepartmentBean) data.getSerializableExtra("department_bean");
                departmentText.setText(department.getDepartment_name());

            } else if (requestCode == projectRequestCode && data != null) {//项目

                project = (ProjectBean) data.getSerializableExtra("project_bean");
                projectText.setText(project.getProject_name());

            }
            // Reached only for results that were not cancelled.
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 12291) {
            photoPath = previousPhotoPath;
        }
    }

    /**
     * 提交保存
     */
    private void submitRecord() {

        String url;
        File file = null;

        // A null, empty or "http"-prefixed path means there is nothing local to upload, so the
        // plain endpoint is used; any other path is sent as a file to the multipart endpoint.
        if (photoPath == null || photoPath.equals("") || photoPath.startsWith("http")) {
            url = "https://api.finance.example/detail/transferDetailForMobile";
        } else {
            url = "https://api.finance.example/detail/multiTransferDetail";
            file = new File(photoPath);
        }

        Map<String, String> params = new HashMap<>();
        // Optional picks that are missing or have a null id are sent as "", so these keys are
        // present even when nothing was picked.
        params.put("detailId", detail.getDetailId());
        params.put("amount", figureEdit.getText().toString());
        //类别
        params.put("inoutCategoryId", category == null || category.getInout_category_id() == null ? "" : category.getInout_category_id());
        // accountId comes from the detail, while the account picked on this screen fills
        // payAccount and incomeAccount below.
        params.put("accountId", detail.getAccountId());
        // The date tag's current text is sent unchanged, whether it came from today, the detail or
        // the date picker.
        params.put("detailDate", pickedDateText.getText().toString());
        //摊销期
        EditText tanxiao = (EditText) tanxiaoLayout.getChildAt(2);
        // Sent as typed, including empty text, which the watcher labels as no amortization.
        params.put("amortizeMonth", tanxiao.getText().toString());
        //以下非必填
        params.put("remark", remarkEdit.getText().toString());
        params.put("projectId", project == null || project.getProject_id() == null ? "" : project.getProject_id());
        params.put("staffId", staff == null || staff.getCustomer_supplier_id() == null ? "" : staff.getCustomer_supplier_id());
        params.put("departmentId", department == null || department.getDepartment_id() == null ? "" : department.getDepartment_id());

        //账户

        params.put("payAccount", account == null || account.getAccountId() == null ? "" : account.getAccountId());
        // Both keys carry the same picked account id.
        params.put("incomeAccount", account == null || account.getAccountId() == null ? "" : account.getAccountId());

        params.put("detailType", "" + ysyfType);
        params.put("customerSupplierId", detail.getCustomerSupplierId());

        // Both branches pass their results to handleResponse; onError passes null to trigger the
        // network error toast.
        if (file == null) {
            HttpUtils.post(this, params, url, new StringCallback() {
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
        } else {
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
     * 对返回结果的集中处理
     */
    private void handleResponse(String response) {
        // Null comes from onError when the request failed.
        if (response == null) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
            if (bean != null) {
                // Code 0 closes the screen and shows the server message. Code 101 clears the
                // stored token, calls ActivityStack.finishAll and opens login. Any other code
                // leaves the screen open and shows nothing.
                if (bean.getCode() == 0) {
                    finish();
                    Toast.makeText(this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                } else if (bean.getCode() == 101) {
                    ToastHelper.startShortToast("您已掉线，请重新登录", this);

                    LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");

                    Intent intent = new Intent(this, LoginAty.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    ActivityStack.finishAll();
                    startActivity(intent);
                }

            } else {
                // When the response cannot be turned into a Bean_S_Base, its raw text is shown
                // instead.
                Toast.makeText(this, "error : " + response, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
