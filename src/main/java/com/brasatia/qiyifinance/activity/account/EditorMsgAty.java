/*
 * Runs a record-entry screen with an amount field limited to two decimals, a row of tag chips led
 * by a date chip, an account picker, and a photo attachment from the camera or the gallery.
 * initData asks for storage and camera permissions, and a full grant in the callback creates two
 * folders on external storage. The photo path moves in stages through onActivityResult: a camera
 * (12290) or gallery (12289) result is handed to ImageUtils.progressCutPic with a new target in
 * photoPath, and a later 12291 result compresses that file and shows it on the take-photo button.
 * photoName survives recreation because the camera writes to a path built from it before this
 * screen gets its result.
 */
package com.brasatia.qiyifinance.activity.account;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.main.ShowPicAty;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.callback.ImageUtils;
import com.brasatia.qiyifinance.ui.FlowLayout;
import com.brasatia.qiyifinance.utils.DateUtils2;
import com.brasatia.qiyiplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 本地记录详情
 */
public class EditorMsgAty extends BaseActivity implements OnClickListener {

    // 拍照弹出框
    private PopupWindow photoPopup;
    // 阴影遮罩
    private View shadowView;
    // 膨胀
    private LayoutInflater inflater;
    // 内容布局
    private RelativeLayout contentLayout;
    // 异常数据label
    private FlowLayout exceptionLayout;
    // flow的layoutparams
    private FlowLayout.LayoutParams flowParams;
    // 收支类型
    private int outinType;

    // 背景距离
    private int paddingH = 0, paddingV = 0;
    /**
     * The top and left margin of every chip, in pixels after initView scales it by screen density.
     */
    private int itemMargin = 0;
    // 账本选择
    private LinearLayout accountLayout;
    // 类目选择
    private LinearLayout typeLayout;
    // 探效选择
    private LinearLayout tanxiaoLayout;
    // 拍照按钮
    private ImageButton takePhotoButton;
    // 金额填写框
    private EditText figureEdit;
    // 选择账本requestCode
    private final int accountRequestCode = 0x4000;
    private final int pickRequestCode = 0x4001;
    // 时间选择
    private DatePickerDialog datePicker;

    // 图片的名字
    private String photoName;
    // 图片完整地址
    private String photoPath;

    /**
     * Restores photoName so that if the activity is recreated while the camera is open, the 12290
     * branch can still rebuild the path the camera wrote to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoName = savedInstanceState.getString("photoName");
        }
    }

    /**
     * Pairs with onCreate: photoName is the only state saved, and photoPath is not kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoName", photoName);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editor_message);
    }

    @Override
    public void initData() {
        // Defaults to 0 when the caller sends no type.
        outinType = getIntent().getIntExtra("KEY_OUTIN_TYPE", 0);
        // The missing permissions are requested together with code 0. The result callback only
        // checks whether everything in that callback was granted.
        List<String> missing = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        // The request is only made when something is missing. If every permission is already
        // granted, no callback comes, so the folders are not created by this screen.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 0);
        }
    }

    @Override
    public void initView() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initPopup();

        contentLayout = (RelativeLayout) findViewById(R.id.lay_content);
        shadowView = findViewById(R.id.v_shadow);
        TextView view1 = (TextView) findViewById(R.id.txtv_title);
        findViewById(R.id.imgbtn_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgbtn_right).setOnClickListener(this);
        takePhotoButton = (ImageButton) findViewById(R.id.take_photo);
        takePhotoButton.setOnClickListener(this);
        figureEdit = (EditText) findViewById(R.id.edt_figure);
        // 金额最多保留两位小数
        figureEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Limits the amount to two decimals. Example: with "12.345" the dot is at 2, three
                // digits follow, and the char at posDot + 3 is removed, leaving "12.34". A dot at
                // index 0 is checked the same way.
                String lst = arg0.toString();
                // Only the first dot is used to count decimals.
                int posDot = lst.indexOf(".");
                if (posDot >= 0) {
                    if (lst.length() - posDot - 1 > 2) {
                        // Editing the Editable here fires afterTextChanged again, so a paste such
                        // as "1.23456" is cut one digit per pass ("1.2356", "1.236", "1.23") until
                        // two decimals remain.
                        arg0.delete(posDot + 3, posDot + 4);
                    } else if (lst.indexOf(".") != lst.lastIndexOf(".")) {
                        arg0.delete(lst.lastIndexOf("."), lst.lastIndexOf(".") + 1);
                    }
                }
            }
        });

        // Converts the fixed dp sizes to pixels; at density 2.0 this gives paddingH 20, paddingV 8
        // and itemMargin 20.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float scale = dm.density;

        paddingH = (int) (10 * scale);
        paddingV = (int) (4 * scale);
        itemMargin = (int) (10 * scale);

        // One LayoutParams instance is passed for all five chips, so they share the same margins.
        flowParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        flowParams.setMargins(itemMargin, itemMargin, 0, 0);

        exceptionLayout = (FlowLayout) findViewById(R.id.fll_exception);

        // 记账日期
        // 年-月-日
        Calendar calendar = Calendar.getInstance();
        // Final so the date listener can update it. It starts with today's date.
        final TextView txtTime = new TextView(this);
        // Calendar.MONTH is zero-based, like DatePicker's monthOfYear, so both calls give
        // DateUtils2.formatDateByInt the same month convention.
        txtTime.setText(DateUtils2.formatDateByInt(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
        txtTime.setTextColor(getResources().getColor(R.color.gray));
        txtTime.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        txtTime.setPadding(paddingH, paddingV, paddingH, paddingV);
        exceptionLayout.addView(txtTime, flowParams);
        txtTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // datePicker is assigned later in initView; a click can only arrive after initView
                // returns, so it is set by then.
                datePicker.show();
            }
        });

        // 关联
        TextView txtRela = new TextView(this);
        txtRela.setText(getString(R.string.record_rela));
        txtRela.setTextColor(getResources().getColor(R.color.gray));
        txtRela.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        txtRela.setPadding(paddingH, paddingV, paddingH, paddingV);
        exceptionLayout.addView(txtRela, flowParams);
        txtRela.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 员工
        TextView txtStaff = new TextView(this);
        txtStaff.setText(getString(R.string.record_staff));
        txtStaff.setTextColor(getResources().getColor(R.color.gray));
        txtStaff.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        txtStaff.setPadding(paddingH, paddingV, paddingH, paddingV);
        exceptionLayout.addView(txtStaff, flowParams);
        txtStaff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 部门
        TextView txtSection = new TextView(this);
        txtSection.setText(getString(R.string.record_section));
        txtSection.setTextColor(getResources().getColor(R.color.gray));
        txtSection.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        txtSection.setPadding(paddingH, paddingV, paddingH, paddingV);
        exceptionLayout.addView(txtSection, flowParams);
        txtSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 项目
        TextView txtProject = new TextView(this);
        txtProject.setText(getString(R.string.record_project));
        txtProject.setTextColor(getResources().getColor(R.color.gray));
        txtProject.setBackgroundColor(getResources().getColor(R.color.gray_theme));
        txtProject.setPadding(paddingH, paddingV, paddingH, paddingV);
        exceptionLayout.addView(txtProject, flowParams);
        txtProject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 时间对话框
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                txtTime.setText(DateUtils2.formatDateByInt(year, monthOfYear, dayOfMonth));
                // Redraws the chip row after the date text changes, since the chip's width may
                // change.
                exceptionLayout.invalidate();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        // 账本选择
        accountLayout = (LinearLayout) findViewById(R.id.lay_account);
        // 类目选择
        typeLayout = (LinearLayout) findViewById(R.id.lay_type);
        // 探效选择
        tanxiaoLayout = (LinearLayout) findViewById(R.id.lay_tanxiao);

        accountLayout.setOnClickListener(this);
    }

    @Override
    public void processingLogic() {

    }

    /**
     * 权限申请
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked, so any permission result reaches this method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grants are counted against the permissions in this callback. Equal non-zero counts lead
        // to folder creation; empty arrays mean the request was interrupted.
        int len1 = permissions.length;
        int iCount = 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                iCount++;
            }
        }
        // Example: three permissions requested and two granted gives iCount 2 against len1 3, so
        // the denial toast is shown instead of creating the folders.
        if (grantResults.length > 0 && len1 == iCount) {
            // 外部存储指定目录生成
            File file = new File(Environment.getExternalStorageDirectory() + "/qiyifinance/");
            if (!file.exists()) {
                file.mkdir();
            }
            File file1 = new File(Environment.getExternalStorageDirectory() + "/qiyifinance/qyc");
            if (!file1.exists()) {
                file1.mkdir();
            }
        } else {
            Toast.makeText(this, getString(R.string.app_permission_deny), Toast.LENGTH_LONG).show();
        }
    }

    // 初始化弹出框
    private void initPopup() {
        // Builds a focusable full-screen popup; tapping its v_space area dismisses it.
        View view = inflater.inflate(R.layout.layout_photo, null, false);
        photoPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View vspace = view.findViewById(R.id.v_space);
        vspace.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
            }
        });
        photoPopup.setAnimationStyle(R.style.popup_anim_style);
        // Every way of closing the popup (the space tap, a menu choice, or showPop toggling) goes
        // through here, so the shadow always fades out.
        photoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(EditorMsgAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });
        // 从相册选择
        view.findViewById(R.id.txtv_pic_photo).setOnClickListener(this);
        // 拍照
        view.findViewById(R.id.txtv_take_photo).setOnClickListener(this);
        // 删除照片
        view.findViewById(R.id.txtv_delete_photo).setOnClickListener(this);
        // 显示大图
        view.findViewById(R.id.txtv_show_photo).setOnClickListener(this);
    }

    // 显示或关闭拍照弹出框
    public void showPop() {
        // Toggles the popup. When opening, the shadow fades in first, then the popup is anchored
        // to the bottom of contentLayout. The null check covers calls made before initPopup.
        if (photoPopup != null) {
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
            case R.id.take_photo: {
                showPop();
                break;
            }

            // 账本选择
            case R.id.lay_account:
                Intent goAccount = new Intent(this, AccountPickAty.class);
                startActivityForResult(goAccount, accountRequestCode);
                break;
            case R.id.imgbtn_right:
                // 点击完成
                finish();
                break;
            case R.id.txtv_show_photo:
                // photoPath is only set after a camera or gallery result, so before that this
                // entry does nothing.
                if (photoPath != null) {
                    Intent showIntent = new Intent(this, ShowPicAty.class);
                    showIntent.putExtra("KEY_SHOW_PIC", photoPath);
                    startActivity(showIntent);
                }
                break;
            case R.id.txtv_take_photo: {
                // A name based on the current time in milliseconds. The camera writes to
                // imageDirectory plus this name through EXTRA_OUTPUT, and the 12290 branch
                // rebuilds the same path.
                photoName = System.currentTimeMillis() + ".jpg";
                Intent starCameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                String mPicPath = ImageUtils.imageDirectory + photoName;
                starCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPicPath)));
                startActivityForResult(starCameraIntent, 12290);
                photoPopup.dismiss();
                break;
            }
            case R.id.txtv_pic_photo: {
                // Also resets photoName, although the 12289 branch does not read it.
                photoName = System.currentTimeMillis() + ".jpg";
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent, "Select Pic");
                startActivityForResult(wrapperIntent, 12289);
                photoPopup.dismiss();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip every branch, including the call to super.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 12289) {
                if (data == null) {
                    Toast.makeText(EditorMsgAty.this, "读取文件失败~~", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The resolved source path is the input to progressCutPic; the selected file
                // itself is not changed here.
                String strPicturePath = ImageUtils.getLocalChoosePicName(EditorMsgAty.this, data);
                // A new time-based target is used, so the processed image goes to a file separate
                // from its source.
                photoPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                ImageUtils.progressCutPic(EditorMsgAty.this, strPicturePath, photoPath, 1024, 768);
            } else if (requestCode == 12290) {
                // Rebuilds the camera output path from photoName, which onCreate restores if the
                // activity was recreated.
                String strfilePath = ImageUtils.imageDirectory + photoName;
                photoPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                ImageUtils.progressCutPic(EditorMsgAty.this, strfilePath, photoPath, 1024, 768);
            } else if (requestCode == 12291) {

                // No request with code 12291 is started in this class. The branch works on the
                // photoPath chosen at the earlier stage, compresses it with argument 90, then
                // shows it on the take-photo button through FinalBitmap.
                ImageUtils.compressPic(EditorMsgAty.this, photoPath, 90);
                FinalBitmap bitmap = FinalBitmap.create(this);
                bitmap.display(takePhotoButton, photoPath);

            }
            // Reached only for results that are not cancelled.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
