/*
 * Lets the user rename an income or expense category, move it under a parent or back to top level,
 * mark it as operating or not, and delete it, all by HTTP POST. The int extra "type" (0 income, 1
 * expense) picks the labels in initLayout and the typeOneLevel/typeTwoLevel codes that submitEdit
 * sends. The category arrives as a serialized bean plus a "childNum" string extra. A parent is
 * chosen in SelectNodeActivity and comes back through onActivityResult into parentBean. Success
 * ends the screen with result 998 after an edit or 999 after a delete; server code 101 blanks the
 * stored token, calls ActivityStack.finishAll and opens the login screen.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.IncomeExpandBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 编辑收入或支出类别
 */
public class EditIncomeTypeAty extends BaseActivity implements View.OnClickListener {

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView rightText;
    private TextView titleText;
    private TextView headText3;
    private TextView headText33;

    private EditText nicknameEdit;
    private CheckBox childNodeCheck; //添加为子节点
    private CheckBox yysrCheck;      //作为营业收入
    private RelativeLayout operLayout;
    private TextView parentNameText; //选择父节点
    private View operLine;
    private TextView deleteText;    //删除此类型

    /**
     * Category being edited, taken from the launching intent in initLayout. Every later use reads
     * it without a null check, so the intent must carry one of the two bean extras.
     */
    private IncomeExpandBean incomeBean;
    /**
     * Parent chosen in the node screen. It stays null until onActivityResult sets it, even when
     * the category already sits under a parent.
     */
    private IncomeExpandBean parentBean; //父节点

    /**
     * Label placed into the delete confirmation message. It stays empty when "type" is neither 0
     * nor 1.
     */
    private String typeLabel="";

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_incometype);
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        rightText = (TextView) findViewById(R.id.txtv_right);
        titleText = (TextView) findViewById(R.id.txtv_title);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        childNodeCheck = (CheckBox) findViewById(R.id.ck_as_child_node);
        yysrCheck = (CheckBox) findViewById(R.id.ck_as_yysr);
        operLine = findViewById(R.id.oper_line);
        parentNameText = (TextView) findViewById(R.id.txtv_select_parent);
        operLayout = (RelativeLayout) findViewById(R.id.rl_oper);
        operLayout.setOnClickListener(this);
        deleteText = (TextView) findViewById(R.id.txtv_delete_incometype);

        headText3 = (TextView) findViewById(R.id.text_head3);
        headText33 = (TextView) findViewById(R.id.text_head33);

        // The default -1, or any other value, matches no case, so the title and both head texts
        // keep their layout values and typeLabel stays empty.
        switch (getIntent().getIntExtra("type", -1)){
            case 0:
                typeLabel = "收入类别";
                titleText.setText(getString(R.string.str_txtv_incometype_edit));
                headText3.setText("作为营业收入");
                headText33.setText("默认不统计营业收入");

                break;
            case 1:
                typeLabel = "支出类别";
                headText3.setText("作为营业支出");
                titleText.setText(getString(R.string.str_txtv_expendtype_edit));
                headText33.setText("默认不统计营业支出");
                break;
        }
        leftButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        rightText.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        deleteText.setOnClickListener(this);

        // This listener is registered before the bean is loaded and before the setChecked call
        // below, so checking the box for a level-2 category fires it and fills in the stored
        // parent name. Unchecking hides the parent row and clears its text but keeps parentBean.
        childNodeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    operLayout.setVisibility(View.VISIBLE);
                    operLine.setVisibility(View.VISIBLE);
                    parentNameText.setText(incomeBean.getParent_name());
                }else {
                    operLayout.setVisibility(View.GONE);
                    operLine.setVisibility(View.GONE);
                    parentNameText.setText("");
                }
            }
        });

        // Income and expense screens pass the bean under different keys and handle it the same
        // way. "childNum" is a string extra parsed to int, so a missing or non-numeric value
        // throws a NumberFormatException here.
        if (getIntent().hasExtra("income_bean")){
            incomeBean = (IncomeExpandBean) getIntent().getSerializableExtra("income_bean");
            nicknameEdit.setText(incomeBean.getName());
            childNum = Integer.valueOf(getIntent().getStringExtra("childNum"));
            // Puts the cursor after the last character of the current name.
            nicknameEdit.setSelection(incomeBean.getName().length());
        }else if (getIntent().hasExtra("ecpand_bean")){
            incomeBean = (IncomeExpandBean) getIntent().getSerializableExtra("ecpand_bean");
            nicknameEdit.setText(incomeBean.getName());
            childNum = Integer.valueOf(getIntent().getStringExtra("childNum"));
            nicknameEdit.setSelection(incomeBean.getName().length());
        }

        // Level "2" marks a child category and level "1" a top-level one, the same values that
        // submitEdit sends.
        if ("2".equals(incomeBean.getLevel())){
            childNodeCheck.setChecked(true);
        }
        // Operating income is typeTwoLevel 2 and operating expense 0.
        yysrCheck.setChecked("2".equals(incomeBean.getType_two_level()) || "0".equals(incomeBean.getType_two_level()));
        // For the locked default categories named 其它支出 or 其它收入, the operating box is forced off
        // and disabled, so submitEdit sends the non-operating code for them.
        if (incomeBean.getIedit()==1) {//默认的不可修改的类型
            if (incomeBean.getName().equals("其它支出") || incomeBean.getName().equals("其它收入")){
                yysrCheck.setChecked(false);
                yysrCheck.setEnabled(false);
            }
        }

    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {

    }

    @Override
    public void processingLogic() {

    }

    /**
     * 提交编辑
     */
    private void submitEdit(){
        // An empty name stops the submit before any request is built. Whitespace-only text still
        // passes, since only the length is checked.
        if (TextUtils.isEmpty(nicknameEdit.getText())){
            Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String , String> params = new HashMap<>();
        params.put("name", nicknameEdit.getText().toString());
        // remark is always sent blank; inoutCategoryId identifies the row to update.
        params.put("remark", "");
        params.put("inoutCategoryId", incomeBean.getInout_category_id());
        // Worked example: an income screen (type 0) with the box checked sends typeOneLevel 1 and
        // typeTwoLevel 2, and an expense screen (type 1) with it unchecked sends 0 and 1. Any
        // other type sends neither key.
        switch (getIntent().getIntExtra("type", -1)){
            case 0:   //0收入 1支出
                /**
                 * 作为营业收入后：
                 *     typeOneLevel:1
                 *     typeTwoLevel:
                 *         0 支出和营业支出
                 *         1 支出和非营业支出
                 *         2 收入和营业收入
                 *         3 收入和非营业收入
                 */
                // 2 收入和营业收入 3 收入和非营业收入
                if (yysrCheck.isChecked()){
                    params.put("typeTwoLevel", "2");
                }else {
                    params.put("typeTwoLevel", "3");
                }
                params.put("typeOneLevel", "1");
                break;
            case 1:
                //0 支出和营业支出 1 支出和非营业支出
                if (yysrCheck.isChecked()){
                    params.put("typeTwoLevel", "0");
                }else {
                    params.put("typeTwoLevel", "1");
                }
                params.put("typeOneLevel", "0");
                break;
        }

        // A child needs a picked parent: pid becomes that parent's id and level becomes 2.
        // Otherwise pid 0 and level 1 make the category top level.
        if (childNodeCheck.isChecked()){
            if (childNodeCheck.isChecked() && parentBean==null){
                Toast.makeText(this, "请选择父节点后再提交", Toast.LENGTH_SHORT).show();
                return;
            }
            params.put("pid", parentBean.getInout_category_id());
            params.put("level", "2");
        }else {
            params.put("pid", "0");
            params.put("level", "1");
        }

        String url = "https://finance-api.example/inout/update";
        // The call is asynchronous, so the screen stays open until a response arrives. A network
        // failure only shows the exception message in a toast.
        HttpUtils.post(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(EditIncomeTypeAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                // Code 0 means success and 101 means the session is gone; any other code just
                // shows the server message.
                switch (bean.getCode()){
                    case 0:
                        Toast.makeText(EditIncomeTypeAty.this, ""+bean.getMsg(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // 998 tells the caller that an edit was saved, as opposed to 999, which is
                        // used after a delete.
                        setResult(998, intent);
                        finish();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", EditIncomeTypeAty.this);
                        // The stored token is blanked before ActivityStack.finishAll runs and
                        // before this activity's context starts the login screen with
                        // FLAG_ACTIVITY_CLEAR_TOP.
                        LoginPreferences.getInstance(EditIncomeTypeAty.this.getApplicationContext()).setBtokenId("");
                        Intent lIntent = new Intent(EditIncomeTypeAty.this, LoginAty.class);
                        lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        EditIncomeTypeAty.this.startActivity(lIntent);
                        break;
                    default:
                        Toast.makeText(EditIncomeTypeAty.this, ""+bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 删除收入类别
     */
    private void deleteIncomeType(){
        Map<String,String> params = new HashMap<>();
        // Only the category id is sent. The child-count check in onClick runs before this method
        // can be reached.
        params.put("inoutCategoryId", incomeBean.getInout_category_id());
        String url = "https://finance-api.example/inout/del";
        HttpUtils.post(this, params, url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(EditIncomeTypeAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (bean.getCode()){
                    case 0:
                        Toast.makeText(EditIncomeTypeAty.this, ""+bean.getMsg(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // 999 marks a delete for the caller, as opposed to 998 for an edit.
                        setResult(999, intent);
                        finish();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", EditIncomeTypeAty.this);
                        LoginPreferences.getInstance(EditIncomeTypeAty.this.getApplicationContext()).setBtokenId("");
                        Intent lIntent = new Intent(EditIncomeTypeAty.this, LoginAty.class);
                        lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        EditIncomeTypeAty.this.startActivity(lIntent);
                        break;
                    default:
                        Toast.makeText(EditIncomeTypeAty.this, ""+bean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_oper:
                Intent nodeIntent = new Intent(this, SelectNodeActivity.class);
                // The edited category goes under "node_bean", the same key the chosen parent comes
                // back under in onActivityResult. type is forwarded only when it is 0 or 1.
                nodeIntent.putExtra("node_bean", incomeBean);
                switch (getIntent().getIntExtra("type", -1)) {
                    case 0:
                        nodeIntent.putExtra("type", 0);
                        break;
                    case 1:
                        nodeIntent.putExtra("type", 1);
                        break;
                }
                // 1005 is the request code that onActivityResult matches.
                startActivityForResult(nodeIntent, 1005);
                break;
            case R.id.txtv_delete_incometype:
                // childNum comes from the launching intent and never changes here, so a category
                // that has children can't be deleted from this screen.
                if (childNum>0){
                    Toast.makeText(this, "该收支类别有子级类别，不能被删除。您需要先删除它的子类别。",
                            Toast.LENGTH_SHORT).show();

                }else {
                    // Deletion happens only through the positive button, and the message names the
                    // category kind through typeLabel.
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示")
                            .setMessage("该"+typeLabel+"没有被使用过。确认要删除？删除后不可恢复！").setPositiveButton(
                                    getString(R.string.str_text_dialog_commit),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The request is asynchronous, so the dialog closes at
                                            // once and the screen finishes later, on success.
                                            deleteIncomeType();
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(getString(R.string.str_text_dialog_cancel),
                                    new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which){
                                            dialog.dismiss();
                                        }
                                    }).create();
                    dialog.show();
                }
                break;
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.txtv_right:
                // The right text is the submit action; initLayout makes it visible and hides the
                // right image button.
                submitEdit();
                break;
        }
    }

    /**
     * Number of child categories, parsed from the intent in initLayout and checked only before a
     * delete.
     */
    private int childNum;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is accepted. data must then be non-null and
        // carry "node_bean".
        if (resultCode!=RESULT_CANCELED){
            switch (requestCode){
                case 1005:
                    // A new pick replaces any earlier parent, and the row now shows the chosen
                    // name instead of the stored parent name.
                    parentBean = (IncomeExpandBean) data.getSerializableExtra("node_bean");
                    parentNameText.setText(parentBean.getName());
                    break;
            }
        }
    }
}
