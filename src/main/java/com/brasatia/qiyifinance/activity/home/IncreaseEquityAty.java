package com.brasatia.qiyifinance.activity.home;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.activity.account.AccountPickAty;
import com.brasatia.qiyifinance.activity.main.ShowPicAty;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.AccountBean;
import com.brasatia.qiyifinance.bean.AccountDetailBean;
import com.brasatia.qiyifinance.bean.ContactCompanyBean;
import com.brasatia.qiyifinance.callback.ImageUtils;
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
 * Implements OnClickListener so the four entries of the photo popup can all route to the single
 * onClick below.
 */
public class IncreaseEquityAty extends BaseActivity implements OnClickListener {

    private TextView titleView, rightText, photoDeleteTextView, photoShowTextView, rightLabel, companyView, accountTypeView;
    private PopupWindow photoPopup;
    private LinearLayout accountLayout;
    private View shadowView;
    private RelativeLayout contentLayout;
    private ImageButton leftButton, rightButton;
    private EditText moneyEdit, remarkEdit;
    private Button dateButton;
    /**
     * photoPath holds either the server image URL loaded in edit mode or the local crop file after
     * a new photo. cropPath is the crop target chosen before each crop, and photoFileName is the
     * camera output name. detailId and contactSource stay empty in add mode. contactSource becomes
     * clickContactCompany once a contact is picked, and only then does updateEquity send
     * customerSupplierId.
     */
    private String photoPath, cropPath, photoFileName, detailId = "", deleteUrl = "", saveUrl, updateUrl = "", contactSource = "", equityEntry = "", fragmentName = "";
    private DatePickerDialog datePicker;
    private LayoutInflater layoutInflater;
    /**
     * Gallery result kept so the crop can be retried after a storage permission prompt; null marks
     * the camera as the source.
     */
    private Intent pickedIntent;
    private ImageView photoView;
    private Button saveButton;
    private AccountBean accountBean;
    private ContactCompanyBean contactBean;
    /**
     * Replaced by the intent's EquityBean in edit mode, otherwise left as the empty bean created
     * in initView.
     */
    private AccountDetailBean accountDetail;
    /**
     * Request codes handled in onRequestPermissionsResult to resume the photo flow: camera, crop
     * and compress in that order.
     */
    private static final int CAMERA_PERMISSION_CODE = 123;
    private static final int PICJPG_PERMISSION_CODE = 456;
    private static final int COMPRESS_PERMISSION_CODE = 789;
    // 0：无图片，1：有图片，-1：删除图片
    private int photoState = 0;
    private String pendingTag = "";
    /**
     * Equals 16384, apart from the other request codes used here (1008, 12289, 12290, 12291), so
     * onActivityResult can tell the account picker's result from the rest.
     */
    private final int accountRequestCode = 1 << 14;
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_increase_equity);
    }

    /**
     * Asks for storage and camera at startup, all missing permissions in one request under code 0.
     * Permissions that are already granted are skipped.
     */
    @Override
    public void initData() {
        List<String> missingPermissions = new ArrayList<>();
        // 获取读写SD内容权限
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 摄像头权限
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.CAMERA);
        }
        // An empty list skips the prompt. The results come back under request code 0, which
        // onRequestPermissionsResult passes to super through its default case.
        if(!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]),0);
        }
    }

    @Override
    public void initView() {
        // Both beans start empty so reads in add mode find an object rather than null; edit mode
        // replaces accountDetail below.
        accountDetail = new AccountDetailBean();
        contactBean = new ContactCompanyBean();
        titleView = findViewById(R.id.txtv_title);
        rightText = findViewById(R.id.txtv_right);
        leftButton = findViewById(R.id.imgbtn_left);
        rightButton = findViewById(R.id.imgbtn_right);
        rightButton.setVisibility(View.INVISIBLE);

        // 设置返回图标
        leftButton.setBackgroundResource(R.drawable.img_back);

        accountLayout = findViewById(R.id.lay_account);
        shadowView = findViewById(R.id.v_shadow);
        accountTypeView = findViewById(R.id.txtv_account_type);

        contentLayout = findViewById(R.id.lay_content);
        dateButton = findViewById(R.id.bt_date);
        companyView = findViewById(R.id.bt_company);
        moneyEdit = findViewById(R.id.txtv_money_count);
        remarkEdit = findViewById(R.id.txtv_information);
        saveButton = findViewById(R.id.btn_save);
        photoView = findViewById(R.id.img_carmera);

        //date
        Calendar calendar = Calendar.getInstance();
        rightLabel = findViewById(R.id.txtv_right);

        // KEY_EQUITY_SKIP_LVITEM opens an existing record for editing; any other value opens an
        // empty form dated today.
        equityEntry = getIntent().getStringExtra("KEY_EQUITY_SKIP");
        if (equityEntry.equals("KEY_EQUITY_SKIP_LVITEM")) {
            accountDetail = (AccountDetailBean) getIntent().getSerializableExtra("EquityBean");

            moneyEdit.setText(accountDetail.getAmount());
            accountTypeView.setText(accountDetail.getAccountName());
            remarkEdit.setText(accountDetail.getRemark());
            dateButton.setText(accountDetail.getDetailDate());
            companyView.setText(accountDetail.getLinkman());

            // The image is shown from the record's URL, and photoPath takes that URL so showPop
            // offers view and delete. photoState stays 0, so an update keeps the server image
            // unless the user deletes or replaces it.
            try {
                FinalBitmap bitmap = FinalBitmap.create(this);
                bitmap.display(photoView, accountDetail.getImgUrl());
                photoPath = accountDetail.getImgUrl();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // In edit mode the bottom button deletes and the right-hand text submits the edit;
            // both are wired in processingLogic.
            saveButton.setText("删除");
            saveButton.setTextColor(getResources().getColor(R.color.red_theme));
            saveButton.setBackgroundColor(getResources().getColor(R.color.white));

            titleView.setText("编辑增股");
            rightButton.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("完成");
            // The account cannot be changed while editing, and updateEquity sends no accountId.
            accountLayout.setEnabled(false);
            // 获取id
            detailId = accountDetail.getDetailId();
        } else {
            // Calendar months are zero-based, the same form the picker callback passes, so both go
            // through DateUtils2.formatDateByInt unchanged.
            dateButton.setText(DateUtils2.formatDateByInt
                    (calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
        }
        // 改变title
        if (getIntent().getStringExtra("type").equals("addEquity")) {
            titleView.setText("增股");
        } else if (getIntent().getStringExtra("type").equals("recedeEquity")) {
            titleView.setText("退股");
        } else if (accountDetail != null && accountDetail.getDetailType().equals("9")) {
            titleView.setText("编辑增股");
        } else if (accountDetail != null && accountDetail.getDetailType().equals("10")) {
            titleView.setText("编辑退股");
        }

        // The dialog opens on today's date even in edit mode, where the button shows the record's
        // own date.
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dateButton.setText(DateUtils2.formatDateByInt(year, monthOfYear, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Uses layoutInflater, so it must run after the assignment above.
        initPhotoPopup();
    }

    @Override
    public void processingLogic() {
        // The right text is visible only in edit mode, where it submits the update.
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEquity();
            }
        });
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The picked account comes back under accountRequestCode and fills accountBean and the
        // account label.
        accountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAcount = new Intent();
                intentAcount.setClass(IncreaseEquityAty.this, AccountPickAty.class);
                startActivityForResult(intentAcount, accountRequestCode);
            }
        });
        dateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });
        // onActivityResult recognises this reply by result code 1008, not by the request code.
        companyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IncreaseEquityAty.this, ContactCompanyAty.class);
                startActivityForResult(intent, 1008);
            }
        });

        photoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mode test as initView: editing makes this button a delete behind a
                // confirmation dialog, otherwise it saves a new record.
                if (equityEntry.equals("KEY_EQUITY_SKIP_LVITEM")) {
                    AlertDialog dialog = new AlertDialog
                            .Builder(IncreaseEquityAty.this)
                            .setTitle("温馨提示")
                            .setMessage("确认删除？删除后不可恢复！")
                            .setPositiveButton(getString(R.string.str_text_dialog_commit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleEquity();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.str_text_dialog_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                } else {
                    addEquity();
                }
            }
        });
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps the amount to at most 12 integer digits and 2 decimals, with no leading zero.
            // Each edit made here fires the watcher again, so corrections repeat until the text is
            // stable.
            @Override
            public void afterTextChanged(Editable s) {
                String num = s.toString();
                // A leading zero is dropped unless a dot follows: 007 becomes 07, the setText
                // fires the watcher again, and it becomes 7, while 0.5 is kept. The cursor is
                // moved to the end because setText resets it.
                if (num.length() > 1 && num.startsWith("0") && (!num.startsWith("0."))) {
                    moneyEdit.setText(num.substring(1));
                    moneyEdit.setSelection(moneyEdit.getText().length());
                } else {
                    int indexDot = num.indexOf(".");
                    // Without a dot, a 13th digit is removed, so 1234567890123 becomes
                    // 123456789012.
                    if (indexDot < 0) {
                        if (num.length() > 12) {
                            s.delete(num.length() - 1, num.length());
                        }
                    } else {
                        // More than two digits after the dot removes the third one. For 1.234,
                        // indexDot is 1 and length is 5, so 5-1-1 = 3 and delete(4, 5) gives 1.23.
                        if (num.length() - indexDot - 1 > 2) {
                            s.delete(indexDot + 3, indexDot + 4);
                        } else if (num.indexOf(".") != num.lastIndexOf(".")) {
                            // A second dot is removed: "1.2." becomes "1.2".
                            s.delete(num.lastIndexOf("."), num.lastIndexOf(".") + 1);
                        }
                    }
                }
            }
        });
    }

    // 编辑增股/退股 点击完成
    public void updateEquity() {
        // Only the exact text 0 is refused as zero. Anything Double.parseDouble rejects, including
        // an empty field, shows a format error and clears the field.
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
        // detailId names the record, and the date is sent exactly as the date button shows it.
        Map<String, String> params = new HashMap<>();
        params.put("detailId", detailId);
        params.put("amount", moneyEdit.getText().toString());
        params.put("detailDate", dateButton.getText().toString());
        params.put("remark", remarkEdit.getText().toString());
        // The contact is sent only if one was picked during this edit; otherwise no
        // customerSupplierId goes out.
        if (contactSource.equals("clickContactCompany")) {
            params.put("customerSupplierId", contactBean.getCustomer_supplier_id());
        }

        // photoState picks the request. 1 (a new crop) uploads photoPath as the multipart part
        // imgFile to multiUpdate. 0 or -1 uses a plain post to updateForMobile, with deleteImage 0
        // to keep the image or 1 to remove it.
        if (photoState == 1) {
            params.put("deleteImage", "0");
            updateUrl = "https://ledger.example/detail/multiUpdate";

            HttpUtils.postParamAndFile(this, params, "imgFile", new File(photoPath), updateUrl, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(IncreaseEquityAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                    // 0 is success: the caller gets result 1015 and the screen finishes. 101 is an
                    // expired token: the stored token is cleared, every activity on ActivityStack
                    // is closed and login opens. Any other code shows the server message and
                    // finishes.
                    switch (bean.getCode()) {
                        case 0:
                            Toast.makeText(IncreaseEquityAty.this, "修改成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(IncreaseEquityAty.this, EquityAty.class);
                            setResult(1015, intent);
                            finish();
                            break;
                        case 101:
                            //token失效
                            ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseEquityAty.this);
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                            Intent intent2 = new Intent(IncreaseEquityAty.this, LoginAty.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent2);
                            break;
                        default:
                            Toast.makeText(IncreaseEquityAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                }

            });
        } else {
            // photoState 0：无图片，-1：删除图片
            if (photoState == 0) {
                params.put("deleteImage", "0");
            } else {
                params.put("deleteImage", "1");
            }
            updateUrl = "https://ledger.example/detail/updateForMobile";
            // Same reply handling as the multipart branch, with result 1015 on success.
            HttpUtils.post(this, params, updateUrl, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(IncreaseEquityAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                    switch (bean.getCode()) {
                        case 0:
                            Toast.makeText(IncreaseEquityAty.this, "修改成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(IncreaseEquityAty.this, EquityAty.class);
                            setResult(1015, intent);
                            finish();
                            break;
                        case 101:
                            //token失效
                            ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseEquityAty.this);
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                            Intent intent2 = new Intent(IncreaseEquityAty.this, LoginAty.class);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent2);
                            break;
                        default:
                            Toast.makeText(IncreaseEquityAty.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                    }
                }

            });
        }
    }

    // 编辑增股/退股 点击删除
    public void deleEquity() {
        // Runs only after the confirmation dialog is accepted, and deletes the record by its id
        // with a GET.
        Map<String, String> params = new HashMap<>();
        params.put("detailId", detailId);

        deleteUrl = "https://ledger.example/detail/delete";
        HttpUtils.get(this, params, deleteUrl, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(IncreaseEquityAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                // Result 1012 reports a deletion to the caller. Code 99 shows delete_message_hint
                // and closes without setting a result; 101 and other codes behave as in
                // updateEquity.
                switch (bean.getCode()) {
                    case 0:
                        Toast.makeText(IncreaseEquityAty.this, "删除成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(IncreaseEquityAty.this, EquityAty.class);
                        setResult(1012, intent);
                        finish();
                        break;
                    case 99:
                        Toast.makeText(IncreaseEquityAty.this, R.string.delete_message_hint, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 101:
                        //token失效
                        ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseEquityAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent2 = new Intent(IncreaseEquityAty.this, LoginAty.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent2);
                        break;
                    default:
                        Toast.makeText(IncreaseEquityAty.this, "" + bean.getMsg(),
                                Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
        });
    }

    // 图片选择弹窗
    private void initPhotoPopup() {
        // Full-screen popup: tapping the v_space area dismisses it, and the four entries route to
        // this activity's onClick.
        View popupView = layoutInflater.inflate(R.layout.layout_photo, null, false);
        photoPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupView.findViewById(R.id.v_space).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
            }
        });
        photoPopup.setAnimationStyle(R.style.popup_anim_style);
        // However the popup is dismissed, the shadow that showPop faded in is faded out and hidden
        // here.
        photoPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                shadowView.startAnimation(AnimationUtils.loadAnimation(IncreaseEquityAty.this, R.anim.popup_fadeout));
                shadowView.setVisibility(View.GONE);
            }
        });
        popupView.findViewById(R.id.txtv_pic_photo).setOnClickListener(this);
        popupView.findViewById(R.id.txtv_take_photo).setOnClickListener(this);
        popupView.findViewById(R.id.txtv_delete_photo).setOnClickListener(this);
        popupView.findViewById(R.id.txtv_show_photo).setOnClickListener(this);
        // Kept as fields so showPop can hide delete and view when there is no photo.
        photoDeleteTextView = (TextView) popupView.findViewById(R.id.txtv_delete_photo);
        photoShowTextView = (TextView) popupView.findViewById(R.id.txtv_show_photo);
    }

    public void showPop() {
        // View and delete are offered only when photoPath is non-empty, which covers both an
        // edit-mode URL and a local crop.
        if (photoPath != null && !photoPath.equals("")) {
            photoDeleteTextView.setVisibility(View.VISIBLE);
            photoShowTextView.setVisibility(View.VISIBLE);
        } else {
            photoDeleteTextView.setVisibility(View.GONE);
            photoShowTextView.setVisibility(View.GONE);
        }

        // Works as a toggle: a call while the popup is showing dismisses it, and the dismiss
        // listener then hides the shadow.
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
            case R.id.txtv_pic_photo:
                // A timestamp name is assigned before the chooser opens. The chooser's result
                // returns under 12289 and is cropped from the returned intent.
                photoFileName = System.currentTimeMillis() + ".jpg";
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent, "Select Pic");
                startActivityForResult(wrapperIntent, 12289);
                photoPopup.dismiss();
                break;
            case R.id.txtv_take_photo:
                Intent starCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes straight to imageDirectory + photoFileName, and the 12290
                // result rebuilds this path from the same field, so photoFileName must not change
                // in between.
                String mPicPath = ImageUtils.imageDirectory + photoFileName;
                starCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile( new File(mPicPath)));
                startActivityForResult(starCameraIntent, 12290);
                photoPopup.dismiss();
                break;
            case R.id.txtv_delete_photo:
                // Removes the local file, clears the preview and sets photoState to -1, so the
                // next save or update sends deleteImage 1.
                if (photoPath != null) {
                    File f = new File(photoPath);
                    f.delete();
                }
                photoPopup.dismiss();
                photoView.setImageBitmap(null);
                photoPath = null;
                photoState = -1;
                break;
            case R.id.txtv_show_photo:
                if (photoPath != null && !photoPath.equals("")) {
                    Intent showIntent = new Intent(this, ShowPicAty.class);
                    showIntent.putExtra("KEY_SHOW_PIC", photoPath);
                    startActivity(showIntent);
                }
                photoPopup.dismiss();
                break;
            default:
                break;
        }
    }

    public void addEquity() {
        // Same amount validation as updateEquity: exact 0 is refused and unparsable text is
        // cleared.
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
        // Required fields are checked in order and only the first missing one is reported. A label
        // still reading the placeholder 账户 means no account was picked, which also guards
        // accountBean, since it is assigned only from the account picker's result.
        if (TextUtils.isEmpty(moneyEdit.getText())) {
            Toast.makeText(this, "请填写金额", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(accountTypeView.getText())) {
            Toast.makeText(this, "请选择账户", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(dateButton.getText())) {
            Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
        } else if (accountTypeView.getText().toString().equals("账户")) {
            Toast.makeText(this, "请选择账户", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("amount", moneyEdit.getText().toString());
            params.put("accountId", accountBean.getAccountId());
            params.put("detailDate", dateButton.getText().toString());
            // The title set from the type extra picks the detail type: 增股 sends 9, 退股 sends 10,
            // and any other title sends none.
            if (titleView.getText().equals("增股")) {
                params.put("detailType", "9");
            } else if (titleView.getText().equals("退股")) {
                params.put("detailType", "10");
            }
            // A contact is sent whenever the company view shows text.
            if (!companyView.getText().equals("")) {
                params.put("customerSupplierId", contactBean.getCustomer_supplier_id());
            }
            params.put("remark", remarkEdit.getText().toString());

            // As in updateEquity, photoState 1 uploads the crop as a multipart imgFile to save;
            // otherwise a plain post to saveForMobile carries the deleteImage flag.
            if (photoState == 1) {
                params.put("deleteImage", "0");
                saveUrl = "https://ledger.example/detail/save";
                HttpUtils.postParamAndFile(this, params, "imgFile", new File(photoPath), saveUrl, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(IncreaseEquityAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                        // Result code 1009 tells the caller a record was added; 101 and other
                        // codes behave as in updateEquity.
                        switch (bean.getCode()) {
                            case 0:
                                Toast.makeText(IncreaseEquityAty.this, "添加成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(IncreaseEquityAty.this, EquityAty.class);
                                setResult(1009, intent);
                                finish();
                                break;
                            case 101:
                                //token失效
                                ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseEquityAty.this);
                                LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                                Intent intent2 = new Intent(IncreaseEquityAty.this, LoginAty.class);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityStack.finishAll();
                                startActivity(intent2);
                                break;
                            default:
                                Toast.makeText(IncreaseEquityAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                        }
                    }
                });
            } else {
                // photoState 0：无图片，-1：删除图片
                if (photoState == 0) {
                    params.put("deleteImage", "0");
                } else {
                    params.put("deleteImage", "1");
                }
                saveUrl = "https://ledger.example/detail/saveForMobile";
                HttpUtils.post(this, params, saveUrl, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(IncreaseEquityAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                        switch (bean.getCode()) {
                            case 0:
                                Toast.makeText(IncreaseEquityAty.this, "添加成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(IncreaseEquityAty.this, EquityAty.class);
                                setResult(1009, intent);
                                finish();
                                break;
                            case 101:
                                //token失效
                                ToastHelper.startShortToast("您已掉线，请重新登录", IncreaseEquityAty.this);
                                LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                                Intent intent2 = new Intent(IncreaseEquityAty.this, LoginAty.class);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ActivityStack.finishAll();
                                startActivity(intent2);
                                break;
                            default:
                                Toast.makeText(IncreaseEquityAty.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. The contact reply is matched on result code 1008,
        // separately from the request-code checks below.
        if (resultCode != RESULT_CANCELED) {
            switch (resultCode) {
                case 1008:
                    contactSource = "clickContactCompany";
                    // The fragment extra names the list the contact came from, and so which extra
                    // key holds the ContactCompanyBean. An unknown name leaves contactBean and the
                    // label as they were, although contactSource is already set.
                    fragmentName = data.getStringExtra("fragment");
                    switch (fragmentName) {
                        case "ClientFragment":
                            contactBean = (ContactCompanyBean) data.getSerializableExtra("ClientBean");
                            companyView.setText(contactBean.getLinkman());
                            break;
                        case "ProviderFragment":
                            contactBean = (ContactCompanyBean) data.getSerializableExtra("ProviderBean");
                            companyView.setText(contactBean.getLinkman());
                            break;
                        case "StaffFragment":
                            contactBean = (ContactCompanyBean) data.getSerializableExtra("StaffBean");
                            companyView.setText(contactBean.getLinkman());
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // 相册
            if(requestCode == 12289) {
                // A gallery result without data cannot be read. Otherwise the intent is kept in
                // pickedIntent for a permission retry, and a new timestamped cropPath is chosen
                // before cropping.
                if(data == null) {
                    Toast.makeText(this, getString(R.string.str_common_readfile_fail), Toast.LENGTH_SHORT).show();
                } else {
                    pickedIntent = data;
                    cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                    ImageUtils.verifyCutPictureIntentPermissions(this, data, cropPath, 1024, 768);
                }
            // 相机
            } else if(requestCode == 12290) {
                // Camera: a null pickedIntent marks the camera as the source for the permission
                // retry. The captured file is imageDirectory + photoFileName, the same name passed as
                // the capture output.
                pickedIntent = null;
                String strfilePath = ImageUtils.imageDirectory + photoFileName;
                cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                ImageUtils.verifyCutPictureUrlPermissions(this, strfilePath, cropPath, 1024, 768);
            // 裁剪
            } else if(requestCode == 12291) {
                // When the crop finishes, its target becomes photoPath, which is compressed and
                // shown. photoState 1 makes the next save or update upload it as a file.
                photoPath = cropPath;
                ImageUtils.verifyCompressPermissions(this, photoPath, 70);

                FinalBitmap bitmap = FinalBitmap.create(this);
                bitmap.display(photoView, photoPath);
                photoState = 1;
            } else if (requestCode == accountRequestCode) {
                // The account picker returns its AccountBean under the extra key data.
                accountBean = (AccountBean) data.getSerializableExtra("data");
                accountTypeView.setText(accountBean.getName());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is read for the three photo codes; any other code, including 0 from
        // initData, goes to super.
        switch (requestCode) {
            case CAMERA_PERMISSION_CODE:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A fresh camera file name is assigned before the retry.
                    photoFileName = System.currentTimeMillis() + ".jpg";
                    ImageUtils.verifyChoosePicPermissions(this, photoFileName);
                } else {
                    Toast.makeText(this, getString(R.string.str_permission_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            case PICJPG_PERMISSION_CODE:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pickedIntent tells which source the interrupted crop came from: null for the
                    // camera, set for the gallery.
                    cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                    if(pickedIntent == null) {
                        // 裁剪拍照
                        String strfilePath = ImageUtils.imageDirectory + photoFileName;
                        cropPath = ImageUtils.imageDirectory + System.currentTimeMillis() + ".jpg";
                        ImageUtils.verifyCutPictureUrlPermissions(this, strfilePath, cropPath, 1024, 768);
                    } else {
                        // 裁剪相册
                        ImageUtils.verifyCutPictureIntentPermissions(this, pickedIntent, cropPath, 1024, 768);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.str_permission_sd), Toast.LENGTH_SHORT).show();
                }
                break;
            case COMPRESS_PERMISSION_CODE:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Retries compression on the current photoPath with the same arguments used
                    // after the crop result.
                    ImageUtils.verifyCompressPermissions(this, photoPath, 70);
                } else {
                    Toast.makeText(this, getString(R.string.str_permission_sd), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
