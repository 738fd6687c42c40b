/*
 * Lets the user tick phone contacts and adds each one as a customer, supplier or staff record,
 * sending one POST per contact. The import type from the intent sets the title and is sent in
 * every request. processingLogic loads contacts once read permission is held or granted, filling
 * three parallel lists whose shared index links a list row to its name and phone. The remaining
 * counter ties the requests together: importContacts sets it, each counted reply lowers it, and
 * reaching zero posts a ContactPojo on the event bus and closes the page.
 */
package com.brasatia.qiyifinance.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.ContactPojo;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.EventBusHolder;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 从手机通讯录批量导入（IMPORT_TYPE "0" 客户 / "1" 供应商 / "2" 员工），导入完成后发出 ContactPojo
 */
public class CustomerBulkImportAty extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView, importView;
    private ListView contactListView;
    private ArrayAdapter<String> contactAdapter;

    /**
     * Raw "IMPORT_TYPE" extra. Any value other than "1" or "2", including null, gives the customer
     * title, yet the raw value is what goes into the "type" parameter.
     */
    private String importType;
    /**
     * Parallel lists: index i of each describes the same contact. rows backs the adapter, so a
     * list position is also the index into names and phones.
     */
    private List<String> names, phones, rows;
    // 尚未答复的导入请求数
    private int remaining;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bulk_import);
    }

    @Override
    public void initData() {
        importType = getIntent().getStringExtra("IMPORT_TYPE");
        names = new ArrayList<>();
        phones = new ArrayList<>();
        rows = new ArrayList<>();
        // The adapter wraps the rows list itself, so loadContacts only has to add to rows and call
        // notifyDataSetChanged.
        contactAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows);
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        backButton.setBackgroundResource(R.drawable.img_back);
        titleView = (TextView) findViewById(R.id.txtv_title);
        importView = (TextView) findViewById(R.id.txtv_right);
        contactListView = (ListView) findViewById(R.id.lv_contacts);

        titleView.setText("1".equals(importType) ? "导入供应商" : "2".equals(importType) ? "导入员工" : "导入客户");
        backButton.setOnClickListener(this);
        importView.setOnClickListener(this);
        // Multiple-choice mode is what makes getCheckedItemPositions in importContacts report the
        // ticked rows.
        contactListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        contactListView.setAdapter(contactAdapter);
    }

    @Override
    public void processingLogic() {
        // If permission is already held, load now. Otherwise the answer arrives in
        // onRequestPermissionsResult, which loads only on a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, is handled like a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            Toast.makeText(this, "没有读取通讯录的权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 读通讯录的姓名和电话，按排序键（中文环境下即拼音）排序
     */
    private void loadContacts() {
        // Queries phone-number rows rather than contacts, so a person with two numbers gives two
        // list rows that are imported separately. Column 0 is the name and column 1 the number,
        // matching the indices read below.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
        // A null cursor leaves the list empty and the import button shows the "select a contact"
        // toast.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
            phones.add(cursor.getString(1));
            // Each row shows the name and number separated by two spaces.
            rows.add(cursor.getString(0) + "  " + cursor.getString(1));
        }
        cursor.close();
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.txtv_right:
                importContacts();
                break;
        }
    }

    /**
     * 勾选的联系人逐个添加，全部答复后通知列表刷新并关闭
     */
    private void importContacts() {
        // A second tap while replies are still outstanding is ignored, so the same batch is not
        // sent twice.
        if (remaining > 0) {
            return;
        }
        SparseBooleanArray checked = contactListView.getCheckedItemPositions();
        List<Integer> picked = new ArrayList<>();
        // Every row position is checked, and checked.get(i) is false for rows never ticked.
        // Example: ticking rows 0 and 3 of five gives picked = [0, 3].
        for (int i = 0; i < rows.size(); i++) {
            if (checked.get(i)) {
                picked.add(i);
            }
        }
        if (picked.isEmpty()) {
            Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before any request is sent so the count covers every reply. Example: three picked
        // contacts give 3, and the third counted reply brings it to 0.
        remaining = picked.size();
        for (int i : picked) {
            Map<String, String> params = new HashMap<>();
            params.put("linkman", names.get(i));
            params.put("type", importType);
            params.put("telephone", phones.get(i));
            // Company, email and notes are sent as empty strings because a phone contact only
            // supplies a name and number here.
            params.put("company", "");
            params.put("email", "");
            params.put("notes", "");
            HttpUtils.post(this, params, "https://finance.example/management/customer/add", new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(CustomerBulkImportAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    // A network error still counts as a reply so the batch can finish; each failed
                    // contact shows its own toast.
                    answered();
                }

                @Override
                public void onResponse(String response, int id) {
                    Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);
                    // Code 0 and any unlisted code count the reply. Code 101 clears the token,
                    // finishes every activity in ActivityStack and opens LoginAty, leaving
                    // remaining unchanged.
                    switch (baseBean.getCode()) {
                        case 0:
                            answered();
                            break;
                        case 101:
                            ToastHelper.startShortToast("您已掉线，请重新登录", CustomerBulkImportAty.this);
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                            Intent intent = new Intent(CustomerBulkImportAty.this, LoginAty.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ActivityStack.finishAll();
                            startActivity(intent);
                            break;
                        default:
                            Toast.makeText(CustomerBulkImportAty.this, "" + baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                            answered();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Called once per counted reply. When the count hits zero it posts a ContactPojo carrying the
     * import type and closes. The completion toast shows even if some replies were errors.
     */
    private void answered() {
        remaining--;
        if (remaining == 0) {
            ContactPojo pojo = new ContactPojo();
            pojo.setType(importType);
            EventBusHolder.eventBus.post(pojo);
            Toast.makeText(this, "导入完成", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
