/*
 * Screen for adding a new bonus record, or for editing or deleting an existing one. initView reads
 * the "KEY_SHARE_OUT_BONUS_SKIP" extra. When it equals "KEY_SHARE_OUT_BONUS_SKIP_LVITEM", the
 * fields are prefilled from the passed AccountDetailBean, the save button becomes a delete button
 * and the "完成" text triggers an update; otherwise the save button adds a record. The account
 * picker, employee picker, gallery, camera and crop screens all report back through
 * onActivityResult, which fills accountBean, customerBean, photoPath and photoState. photoState
 * then decides whether a request is sent as multipart with the image file or as plain form
 * parameters. Each server reply is parsed as Bean_S_Base: code 0 is success and code 101 sends the
 * user back to login.
 */
package com.brasatia.qiyifinance.activity.home;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.account.AccountPickAty;
import com.brasatia.qiyifinance.activity.main.ShowPicAty;
import com.brasatia.qiyifinance.activity.manage.EmployeeManageAty;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.AccountBean;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.CustomerBean;
import com.brasatia.qiyifinance.bean.ProfitBean;
import com.brasatia.qiyifinance.callback.ImageUtils;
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

/**
 * 添加分红
 */
public class IncreaseShareOutBonusAty extends BaseActivity implements View.OnClickListener {
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    private TextView titleView;//标题
    private ImageButton leftButton;//返回
    private ImageButton rightButton;//右边按钮
    private TextView rightText;//右链接文字
    private LinearLayout accountLayout;//账户选择
    private View shadowView;//弹出框的阴影区域
    private TextView accountTypeView;//账户类型
    private TextView deletePhotoView;//Pop组件弹出拍照的删除照片
    private TextView showPhotoView;//Pop组件弹出拍照的查看照片
    private RelativeLayout contentLayout;//所有内容
    private Button dateButton;//日期
    private DatePickerDialog datePickerDialog;
    private ImageButton photoButton;//拍照
    private TextView staffView;//选择职员
    private EditText moneyEdit;//金额
    private EditText infoEdit;//信息
    private TextView bonusView;//显示利润
    private Button saveButton;//保存
    /**
     * Besides marking the photo, this value picks the request shape at save time: 1 sends a
     * multipart request with the file; 0 sends deleteImage "0" and -1 sends deleteImage "1" on the
     * plain request.
     */
    private int photoState = 0; //照片状态 -1 删除了照片，0 未改动，1 有新照片

    //用于拍照用
    private LayoutInflater layoutInflater;
    /**
     * Built once in initPopup and opened or closed by showPop. Its four option views route their
     * clicks to this activity's onClick.
     */
    private PopupWindow popupWindow;
    //用于操作
    private Intent pickedIntent;
    /**
     * An empty string or null both mean "no photo", and showPop treats them the same. In edit mode
     * this starts as the image URL from the record. After a crop it is the local crop file.
     */
    private String photoPath = "";
    /**
     * Output path for the next crop, made from imageDirectory plus the current millisecond time.
     * It is copied into photoPath only when the crop result (12291) arrives.
     */
    private String cropPath;
    /**
     * Set when the gallery option is chosen and when permission request 123 is granted. The camera
     * writes its output to imageDirectory plus this name.
     */
    private String photoFileName;//拍照存储的文件名
    /**
     * Reassigned right before each update request, to the multipart endpoint or the plain one
     * depending on photoState.
     */
    private String updateUrl = "";

    /**
     * Only ever set to "clickStaff", when the employee picker is opened. updateShareOutBonus sends
     * staffId only while this holds and customerBean is non-null, so an edit without picking a
     * staff member leaves staffId out.
     */
    private String pickerTag = "";//用于标记是否选择了职员
    /**
     * Employee returned by the picker under the "employee_bean" extra. Its getCustomer_supplier_id
     * value is sent as staffId.
     */
    private CustomerBean customerBean;

    /**
     * Filled from the account picker's "data" extra. Its account id is sent only by
     * addShareOutBonusAty, because the account row is disabled in edit mode.
     */
    private AccountBean accountBean;
    /**
     * Keeps the account picker's result apart from the image request codes (12289 to 12291) in
     * onActivityResult.
     */
    private final int accountRequestCode = 0x4000;//1 * 2 ^ 14
    /**
     * Reassigned on each add, to the multipart save endpoint or the plain one.
     */
    private String addUrl;//请求地址

    /**
     * Compared again in the save button's click handler to choose between delete and add.
     */
    private String skipKey = "";//获得从哪个界面跳转过来，KEY_SHARE_OUT_BONUS_SKIP_LVITEM 时带数据过来
    private String deleteUrl = "";
    /**
     * Stays an empty new bean when adding. In edit mode it is replaced by the serialized bean from
     * the intent.
     */
    private AccountDetailBean detailBean;
    /**
     * Stays empty unless the screen was opened in edit mode. It is sent as detailId by both update
     * and delete.
     */
    private String detailId = "";

    /**
     * Only forwards to BaseActivity; the setup work is in the overridden initLayout, initData,
     * initView and processingLogic hooks.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    //初始化布局
    @Override
    protected void initLayout(Bundle bundle) {
        // Every findViewById in initView and initPopup depends on the view ids in this layout.
        setContentView(R.layout.activity_increase_share_out_bonus);
    }

    //初始化数据
    @Override
    public void initData() {
        // Collects only those of read storage, write storage and camera that are not yet granted,
        // and asks for them in one request. For example, if only the camera is denied, a
        // one-element array is requested.
        List<String> missingPermissions = new ArrayList<>();
        //获取读取权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        //获取写入权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.CAMERA);
        }
        if (!missingPermissions.isEmpty()) {
            // Request code 0 matches none of the cases in onRequestPermissionsResult, so its
            // result falls through to super.
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), 0);//获取权限
        }
    }

    //初始化控件
    @Override
    public void initView() {

        //获得详细类
        detailBean = new AccountDetailBean();
        //用于显示标题
        titleView = (TextView) findViewById(R.id.txtv_title);
        // Default title for adding; replaced with "编辑分红" in edit mode.
        titleView.setText("分红");

        //功能键
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        //设置右侧键 不可见
        rightButton.setVisibility(View.INVISIBLE);
        leftButton.setBackgroundResource(R.drawable.img_back);
        rightText = (TextView) findViewById(R.id.txtv_right);

        //账户选择
        accountLayout = (LinearLayout) findViewById(R.id.lay_account);
        shadowView = findViewById(R.id.v_shadow);
        accountTypeView = (TextView) findViewById(R.id.txtv_account_type);

        //内容区域
        contentLayout = (RelativeLayout) findViewById(R.id.lay_content);

        dateButton = (Button) findViewById(R.id.bt_date);
        staffView = (TextView) findViewById(R.id.bt_staff);

        moneyEdit = (EditText) findViewById(R.id.txtv_money_count);
        infoEdit = (EditText) findViewById(R.id.txtv_information);

        bonusView = (TextView) findViewById(R.id.txtv_bonus);

        saveButton = (Button) findViewById(R.id.btn_save);
        photoButton = (ImageButton) findViewById(R.id.img_carmera);

        // Started in both modes before the intent is read. The asynchronous reply fills bonusView
        // later.
        getProfit();

        skipKey = getIntent().getStringExtra("KEY_SHARE_OUT_BONUS_SKIP");
        // In edit mode the record arrives as the "ShareOutBonusBean" serializable extra, and its
        // values overwrite the empty form.
        if (getIntent().getStringExtra("KEY_SHARE_OUT_BONUS_SKIP").equals("KEY_SHARE_OUT_BONUS_SKIP_LVITEM")) {
            detailBean = (AccountDetailBean) getIntent().getSerializableExtra("ShareOutBonusBean");

            moneyEdit.setText(detailBean.getAmount());
            accountTypeView.setText(detailBean.getAccountName());
            infoEdit.setText(detailBean.getRemark());
            dateButton.setText(detailBean.getDetailDate());
            staffView.setText(detailBean.getStaffor());
            try {
                // Loads the record's image URL into the camera button. Storing the same URL in
                // photoPath makes showPop offer the view and delete options. photoState stays 0,
                // so an untouched image is sent as deleteImage "0".
                FinalBitmap bitmap = FinalBitmap.create(this);
                bitmap.display(photoButton, detailBean.getImgUrl());
                photoPath = detailBean.getImgUrl();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // The same button now deletes: the save click handler checks skipKey and shows a
            // confirmation dialog instead of adding.
            saveButton.setText("删除");
            saveButton.setTextColor(getResources().getColor(R.color.red_theme));
            saveButton.setBackgroundColor(getResources().getColor(R.color.white));

            titleView.setText("编辑分红");
            rightButton.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("完成");
            //账户不能修改
            accountLayout.setEnabled(false);
            detailId = detailBean.getDetailId();

        }

        // Today's date sets the default text in add mode and the dialog's starting selection in
        // both modes.
        Calendar calendar = Calendar.getInstance();
        // In edit mode the record's own date, set above, is kept.
        if (!skipKey.equals("KEY_SHARE_OUT_BONUS_SKIP_LVITEM"))
            dateButton.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                    .get(Calendar.DAY_OF_MONTH)));
        // The dialog always opens on today's date, even in edit mode, because it is built from the
        // same calendar.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // month is zero-based here, just like the Calendar.MONTH value passed on the
                // default date line, so both calls give DateUtils2 the same convention.
                dateButton.setText(DateUtils2.formatDateByInt(year, month, day));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Needed by initPopup to inflate the photo menu, so it must be set before that call.
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //初始化 PopWindow
        initPopup();

        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //限制输入金额的长度
            @Override
            public void afterTextChanged(Editable s) {
                String num = s.toString();
                // Removes a leading zero unless a dot follows it: "05" becomes "5", while "0.5"
                // and a lone "0" are kept. setText runs the watcher again on "5", which then
                // passes unchanged, and the cursor is moved to the end.
                if (num.length() > 1 && num.startsWith("0") && !num.startsWith("0.")) {
                    moneyEdit.setText(num.substring(1));
                    moneyEdit.setSelection(moneyEdit.getText().length());
                } else {
                    int indexDot = num.indexOf(".");
                    //没有小数点时限制长度
                    if (indexDot < 0) {
                        // A 13th digit typed without a dot is removed by deleting the last
                        // character, so whole numbers are capped at 12 digits.
                        if (num.length() > 12) {
                            s.delete(num.length() - 1, num.length());
                        }
                    } else {
                        //2位小数
                        if ((num.length() - indexDot - 1) > 2) {
                            // Deletes the third digit after the dot. For "1.234", indexDot is 1,
                            // the fraction length is 3, and the character at index 4 is removed,
                            // giving "1.23".
                            s.delete(indexDot + 3, indexDot + 4);
                        } else if (num.indexOf(".") != num.lastIndexOf(".")) {//判断 "." 是不是非唯一
                            // Checked only when the fraction is at most two characters long.
                            // "1.2." has a second dot at index 3, which is removed to give "1.2".
                            // For "1.23." the fraction-length branch above removes that dot
                            // instead.
                            s.delete(num.lastIndexOf("."), num.lastIndexOf(".") + 1);
                        }
                    }
                }
            }
        });
    }

    //初始化 事件及逻辑处理
    @Override
    public void processingLogic() {
        //修改分红
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rightText is only made visible in edit mode, so this update path is reachable
                // only when editing.
                updateShareOutBonus();
            }
        });
        //返回上一页
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IncreaseShareOutBonusAty.this.finish();
            }
        });
        //选择账户
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentAcount = new Intent();
                intentAcount.setClass(IncreaseShareOutBonusAty.this, AccountPickAty.class);
                // The picked account comes back in the accountRequestCode branch of
                // onActivityResult.
                startActivityForResult(intentAcount, accountRequestCode);
            }
        });
        //选择日期
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });
        staffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks that a staff member was picked, so an update will include staffId.
                pickerTag = "clickStaff";
                Intent intent = new Intent();
                intent.putExtra("employee_bean", "employee_bean");
                intent.setClass(IncreaseShareOutBonusAty.this, EmployeeManageAty.class);
                // onActivityResult reads the employee when the picker's result code is 1002. It
                // branches on resultCode, not on this request code.
                startActivityForResult(intent, 1002);
            }
        });
        //弹出照片
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the photo menu: opens it if hidden and closes it if showing.
                showPop();
            }
        });
        //保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            /**
             * 1、添加分红，2、删除分红
             */
            @Override
            public void onClick(View v) {
                // In edit mode the button deletes, but only after the dialog's confirm button is
                // pressed; in add mode it submits straight away.
                if (skipKey.equals("KEY_SHARE_OUT_BONUS_SKIP_LVITEM")) {
                    AlertDialog builder = new AlertDialog.Builder(IncreaseShareOutBonusAty.this)
                            .setTitle("温馨提示")
                            .setMessage("确认删除？删除后不可恢复！")
                            .setPositiveButton(IncreaseShareOutBonusAty.this.getString(R.string.str_text_dialog_commit),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteShareOutBonusAty();
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(IncreaseShareOutBonusAty.this.getString(R.string.str_text_dialog_cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                    builder.show();
                } else {
                    addShareOutBonusAty();
                }
            }
        });
    }

    //获得利润
    public void getProfit() {
        String url = "https://api.example/web/report/getUndistributedProfit";
        // Sends no parameters. This fully qualified HttpUtils is the same class as the imported
        // one.
        com.brasatia.qiyifinance.utils.HttpUtils.post(this, null, url, new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                Toast.makeText(IncreaseShareOutBonusAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        ProfitBean profitBean = JsonUtils.getModle(response, ProfitBean.class);
                        // Only the first element of the data list is read. Its businessTotal is
                        // shown after a "￥ " prefix.
                        String businessTotal = profitBean.getData().get(0).getBusinessTotal();
                        bonusView.setText("￥ " + businessTotal);
                        break;
                    // Session lost: the stored token is cleared, every activity tracked by
                    // ActivityStack is finished, and the login screen is started with CLEAR_TOP.
                    // The same block is repeated in every request callback below.
                    case 101:
                        //掉线，重新登录
                        ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseShareOutBonusAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(IncreaseShareOutBonusAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        // Unlike the add, update and delete handlers, an error here only shows the
                        // message and leaves the screen open.
                        Toast.makeText(IncreaseShareOutBonusAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });
    }

    /**
     * 修改分红
     */
    public void updateShareOutBonus() {
        // Only the exact text "0" is rejected as zero. parseDouble is called only so that a bad
        // format throws: an empty field or a lone "." lands in the catch, which clears the field.
        try {
            String money = moneyEdit.getText().toString();
            if (money.equals("0")) {
                Toast.makeText(this, "金额必须大于0", Toast.LENGTH_SHORT).show();
                return;
            }
            Double.parseDouble(money);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "输入的金额格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            moneyEdit.setText("");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // detailId identifies the record being edited; the account is not sent because it cannot
        // change.
        params.put("detailId", detailId);

        params.put("amount", moneyEdit.getText().toString());
        params.put("detailDate", dateButton.getText().toString());
        params.put("remark", infoEdit.getText().toString());
        // staffId is sent only when a new employee was picked during this edit.
        if (pickerTag.equals("clickStaff") && customerBean != null)
            params.put("staffId", customerBean.getCustomer_supplier_id());

        // A new photo goes as a multipart request, with the file under the "imgFile" part, to the
        // multipart update endpoint.
        if (photoState == 1) {
            params.put("deleteImage", "0");
            updateUrl = "https://api.example/detail/multiUpdate";
            com.brasatia.qiyifinance.utils.HttpUtils.postParamAndFile(this, params, "imgFile", new File
                    (photoPath), updateUrl, new StringCallback() {
                @Override
                public void onError(okhttp3.Call call, Exception e, int id) {
                    Toast.makeText(IncreaseShareOutBonusAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                    switch (bean.getCode()) {
                        case 0:
                            Toast.makeText(IncreaseShareOutBonusAty.this, "修改成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(IncreaseShareOutBonusAty.this, ShareOutBonusAty.class);
                            // Result code 1016 tells the calling screen the edit succeeded. The
                            // intent carries no extras.
                            setResult(1016, intent);
                            finish();
                            break;
                        case 101:
                            //掉线，重新登录
                            ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseShareOutBonusAty.this);
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                            Intent intent2 = new Intent(IncreaseShareOutBonusAty.this, LoginAty.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent2);
                            break;
                        default:
                            Toast.makeText(IncreaseShareOutBonusAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            // Any other code shows the server message and closes the screen
                            // without setting a result.
                            finish();
                            break;
                    }

                }
            });

        } else {
            // No new photo: "0" keeps the existing image, and "1" (photoState -1, after the delete
            // option) asks the server to remove it.
            if (photoState == 0) {
                params.put("deleteImage", "0");
            } else params.put("deleteImage", "1");
            updateUrl = "https://api.example/detail/updateForMobile";
            HttpUtils.post(this, params, updateUrl, new StringCallback() {
                @Override
                public void onError(okhttp3.Call call, Exception e, int id) {
                    Toast.makeText(IncreaseShareOutBonusAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);

                    switch (bean.getCode()) {
                        case 0:
                            Toast.makeText(IncreaseShareOutBonusAty.this, "修改成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(IncreaseShareOutBonusAty.this, ShareOutBonusAty.class);
                            setResult(1016, intent);
                            finish();
                            break;
                        case 101:
                            //掉线，重新登录
                            ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseShareOutBonusAty.this);
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                            Intent intent2 = new Intent(IncreaseShareOutBonusAty.this, LoginAty.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent2);
                            break;
                        default:
                            Toast.makeText(IncreaseShareOutBonusAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                }
            });
        }
    }

    /**
     * 删除分红
     */
    public void deleteShareOutBonusAty() {
        Map<String, String> params = new HashMap<>();
        // The record is deleted through a GET request that carries only detailId.
        params.put("detailId", detailId);

        deleteUrl = "https://api.example/detail/delete";
        HttpUtils.get(this, params, deleteUrl, new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                Toast.makeText(IncreaseShareOutBonusAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()) {
                    case 0:
                        Toast.makeText(IncreaseShareOutBonusAty.this, "删除成功", Toast.LENGTH_SHORT).show();
                        Intent saveIntent = new Intent(IncreaseShareOutBonusAty.this, ShareOutBonusAty.class);
                        // Result code 1011 tells the calling screen a record was deleted.
                        setResult(1011, saveIntent);
                        finish();
                        break;
                    case 101:
                        //掉线，重新登录
                        ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseShareOutBonusAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(IncreaseShareOutBonusAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    // Code 99 shows the delete_message_hint text and closes the screen.
                    case 99:
                        Toast.makeText(IncreaseShareOutBonusAty.this, R.string.delete_message_hint, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    default:
                        Toast.makeText(IncreaseShareOutBonusAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
        });
    }


    //初始化相机弹出
    private void initPopup() {
        View contentView = layoutInflater.inflate(R.layout.layout_photo, null, false);
        // The menu fills the whole screen and is focusable. The transparent v_space area takes
        // outside taps, and the shadowView overlay in the activity is faded separately.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT, true);
        //点击空白处关闭
        contentView.findViewById(R.id.v_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.popup_anim_style);
        // This runs on every dismiss path, including menu item clicks, a space tap and showPop's
        // toggle, so the shadow is always hidden again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置覆盖层淡出
                shadowView.startAnimation(AnimationUtils.loadAnimation(IncreaseShareOutBonusAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });
        //选择相册
        contentView.findViewById(R.id.txtv_pic_photo).setOnClickListener(this);
        //选择拍照
        contentView.findViewById(R.id.txtv_take_photo).setOnClickListener(this);
        //删除照片
        contentView.findViewById(R.id.txtv_delete_photo).setOnClickListener(this);
        //查看照片
        contentView.findViewById(R.id.txtv_show_photo).setOnClickListener(this);

        //删除与查看的按钮
        deletePhotoView = (TextView) contentView.findViewById(R.id.txtv_delete_photo);
        // These two views are kept so showPop can hide them when there is no photo.
        showPhotoView = (TextView) contentView.findViewById(R.id.txtv_show_photo);
    }

    /**
     * 显示弹出框
     */
    public void showPop() {
        //判断是不是有照片后再显示
        if (photoPath != null && !photoPath.equals("")) {
            deletePhotoView.setVisibility(View.VISIBLE);
            showPhotoView.setVisibility(View.VISIBLE);
        } else {
            deletePhotoView.setVisibility(View.GONE);
            showPhotoView.setVisibility(View.GONE);
        }
        // The shadow fades in before the menu is shown at the bottom of contentLayout. Closing is
        // left to the dismiss listener.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                //设置覆盖层显示
                shadowView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_fadein));
                shadowView.setVisibility(View.VISIBLE);
                popupWindow.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    /**
     * 相机弹出框 事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtv_pic_photo:    //选择相册

                // A fresh millisecond-based file name is made on each gallery choice. The pick
                // result returns under 12289.
                photoFileName = System.currentTimeMillis() + ".jpg";
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                //设置相册打开的模式
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent, "Select Pic");
                startActivityForResult(wrapperIntent, 12289);
                popupWindow.dismiss();
                break;
            case R.id.txtv_take_photo: //选择拍照
                //启动相机，照片保存到指定路径
                Intent starCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size image to imageDirectory plus photoFileName.
                // onActivityResult rebuilds the same path for branch 12290 to start the crop.
                String mPicPath = ImageUtils.imageDirectory + photoFileName;
                starCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPicPath)));
                startActivityForResult(starCameraIntent, 12290);
                popupWindow.dismiss();
                break;
            case R.id.txtv_delete_photo://删除拍照照片
                // Tries to delete the file at photoPath, clears the button image and sets
                // photoState to -1, so the next save sends deleteImage "1".
                if (photoPath != null) {
                    File file = new File(photoPath);
                    file.delete();
                }
                popupWindow.dismiss();
                photoButton.setImageBitmap(null);
                //设为空
                photoPath = null;
                photoState = -1; //点 "删除照片"，状态为-1
                break;
            case R.id.txtv_show_photo://查看照片，路径为相应照片
                // ShowPicAty gets the path under "KEY_SHOW_PIC". In edit mode this may still be
                // the server image URL.
                if (photoPath != null && !photoPath.equals("")) {
                    Intent intentShowPic = new Intent(this, ShowPicAty.class);
                    intentShowPic.putExtra("KEY_SHOW_PIC", photoPath);
                    startActivity(intentShowPic);
                }
                popupWindow.dismiss();
                break;
        }

    }

    /**
     * Adds a record: checks the amount format, then the required fields in order, then sends
     * multipart or plain form parameters depending on photoState.
     */
    public void addShareOutBonusAty() {
        try {
            // Only the literal "0" is rejected here. A non-numeric amount such as "." clears the
            // field and stops.
            String money = moneyEdit.getText().toString();
            if (money.equals("0")) {
                Toast.makeText(this, "金额必须大于0", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty amount is left to the 请填写金额 check below.
            if (!TextUtils.isEmpty(money)) {
                Double.parseDouble(money);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, "输入的金额格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
            moneyEdit.setText("");
            return;
        }

        // The first empty or unset field shows its own message and stops the save. The checks run
        // in this order: amount, account, date, account placeholder, staff.
        if (TextUtils.isEmpty(moneyEdit.getText())) {
            Toast.makeText(this, "请填写金额", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(accountTypeView.getText())) {
            Toast.makeText(this, "请选择账户", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(dateButton.getText())) {
            Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
        } else if (accountTypeView.getText().toString().equals("账户")) {
            //筛选账户
            Toast.makeText(this, "请选择账户", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(staffView.getText())) {
            Toast.makeText(this, "请选择职员", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("amount", moneyEdit.getText().toString());//金额
            // accountBean and customerBean are read here, so an account and an employee must have
            // been picked through their pickers for these calls to have data.
            params.put("accountId", accountBean.getAccountId());//账户ID
            params.put("detailDate", dateButton.getText().toString());//日期
            // A fixed document type of "11" is sent with every add.
            params.put("detailType", "11");  //单据类型
            params.put("remark", infoEdit.getText().toString());//信息
            params.put("staffId", customerBean.getCustomer_supplier_id());//员工Id
            // A new photo goes as a multipart request with the file under "imgFile"; otherwise the
            // plain save endpoint gets a deleteImage flag.
            if (photoState == 1) {
                addUrl = "https://api.example/detail/save";
                HttpUtils.postParamAndFile(this, params, "imgFile", new File(photoPath), addUrl, new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        Toast.makeText(IncreaseShareOutBonusAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                        switch (bean.getCode()) {
                            case 0:
                                Toast.makeText(IncreaseShareOutBonusAty.this, "添加成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(IncreaseShareOutBonusAty.this, ShareOutBonusAty.class);
                                // Result code 1010 tells the calling screen a record was added.
                                setResult(1010, intent);
                                finish();
                                break;
                            case 101:
                                //掉线，重新登录
                                ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseShareOutBonusAty.this);
                                LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                                Intent intent2 = new Intent(IncreaseShareOutBonusAty.this, LoginAty.class);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityStack.finishAll();
                                startActivity(intent2);
                                break;
                            default:
                                Toast.makeText(IncreaseShareOutBonusAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                        }
                    }
                });
            } else {
                // Same flag rule as in updateShareOutBonus: photoState 0 sends "0" and -1 sends
                // "1".
                if (photoState == 0) {
                    params.put("deleteImage", "0");
                } else params.put("deleteImage", "1");
                addUrl = "https://api.example/detail/saveForMobile";
                HttpUtils.post(this, params, addUrl, new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        Toast.makeText(IncreaseShareOutBonusAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);

                        switch (bean.getCode()) {
                            case 0:
                                Toast.makeText(IncreaseShareOutBonusAty.this, "添加成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(IncreaseShareOutBonusAty.this, ShareOutBonusAty.class);
                                setResult(1010, intent);
                                finish();
                                break;
                            case 101:
                                //掉线，重新登录
                                ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseShareOutBonusAty.this);
                                LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                                Intent intent2 = new Intent(IncreaseShareOutBonusAty.this, LoginAty.class);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityStack.finishAll();
                                startActivity(intent2);
                                break;
                            default:
                                Toast.makeText(IncreaseShareOutBonusAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                        }
                    }

                });
            }
        }
    }

    /**
     * 获取选择回传的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored in every branch, so backing out of a picker changes
        // nothing.
        if (resultCode != RESULT_CANCELED) {
            // The employee picker is recognised by its result code 1002, whatever the request code
            // was.
            switch (resultCode) {
                case 1002:
                    customerBean = (CustomerBean) data.getSerializableExtra("employee_bean");
                    staffView.setText(customerBean.getLinkman());
                    break;
            }

            //选择照片
            if (requestCode == 12289) {
                // If the gallery returned no intent, a read-failure message is shown and nothing
                // changes.
                if (data == null) {
                    Toast.makeText(this, getString(R.string.str_common_readfile_fail), Toast.LENGTH_SHORT).show();
                } else {
                    //保存选图的 Intent，权限回调时再用
                    pickedIntent = data;
                    cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                    // The gallery intent is kept in pickedIntent so permission callback 456 can
                    // retry the crop. The crop targets 1024 by 768 into a new cropPath.
                    ImageUtils.verifyCutPictureIntentPermissions(this, data, cropPath, 1024, 768);
                }
            } else if (requestCode == 12290) {
                //拍照

                pickedIntent = null;
                String strfilePath = ImageUtils.imageDirectory + photoFileName;//拍摄的照片
                cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                ImageUtils.verifyCutPictureUrlPermissions(this, strfilePath, cropPath, 1024, 768);
            } else if (requestCode == 12291) {//裁剪完的结果
                //压缩并显示照片
                photoPath = cropPath;
                ImageUtils.verifyCompressPermissions(this, photoPath, 70);
                FinalBitmap bitmap = FinalBitmap.create(this);
                bitmap.display(photoButton, photoPath);
                photoState = 1;//有新照片，状态为 1

            } else if (requestCode == accountRequestCode) {
                // The picked account arrives as the "data" extra, and its name replaces the "账户"
                // placeholder that addShareOutBonusAty checks for.
                accountBean = (AccountBean) data.getSerializableExtra("data");
                accountTypeView.setText(accountBean.getName());
            }
        }
    }

    /**
     * 处理权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Codes 123, 456 and 789 are handled here; anything else, including the 0 from initData,
        // goes to super. Each case looks only at the first grant result.
        switch (requestCode) {
            case 123: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once granted, a new file name is made before calling
                    // verifyChoosePicPermissions with it.
                    photoFileName = System.currentTimeMillis() + ".jpg";
                    ImageUtils.verifyChoosePicPermissions(this, photoFileName);
                } else {
                    Toast.makeText(this, getString(R.string.str_permission_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 456: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //根据照片来源重新裁剪
                    cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                    // pickedIntent tells the two photo sources apart: null means the camera file
                    // is cropped again, otherwise the saved gallery intent is. Both retry with the
                    // same 1024 by 768 size.
                    if (pickedIntent == null) {
                        String strfilePath = ImageUtils.imageDirectory + photoFileName;//拍摄的照片
                        cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                        ImageUtils.verifyCutPictureUrlPermissions(this, strfilePath, cropPath, 1024, 768);

                    } else {
                        ImageUtils.verifyCutPictureIntentPermissions(this, pickedIntent, cropPath, 1024, 768);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.str_permission_sd), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 789: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries compressing the current photo at quality 70, matching the
                    // crop-result branch.
                    ImageUtils.verifyCompressPermissions(this, photoPath, 70);
                } else
                    Toast.makeText(this, getString(R.string.str_permission_sd), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
