/*
 * Creates a named node, at level 1 or level 2 of a two-level category tree, by posting to the
 * inout save endpoint. The integer "type" extra picks the title and the typeOneLevel/typeTwoLevel
 * values. By default the node is top level. Checking the child box shows a row that opens
 * SelectNodeActivity for a result, and onActivityResult stores the picked parent in parentNode and
 * shows its name. On code 0 the activity returns result code 997 and finishes; code 101 clears the
 * token and restarts at login, and other codes show the server message.
 */
package com.brasatia.qiyifinance.activity.manage;

import android.content.Intent;
import android.os.Bundle;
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

public class AddIncomeTypeAty extends BaseActivity implements View.OnClickListener {
    private ImageButton btnBack, btnRight;
    private TextView tvTitle, tvRight, tvSelectParent;
    private EditText etNickname;
    private RelativeLayout rlOper;
    private CheckBox cbAsChildNode;
    private View operLine;
    /**
     * Set only by onActivityResult from the picker. Its inout_category_id becomes pid when the
     * node is saved as a child.
     */
    private IncomeExpandBean parentNode;
    /**
     * 做一些布局控件的加载，并初始化界面上要使用到的view
     */
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_incometype);
        btnBack = (ImageButton) findViewById(R.id.imgbtn_left);
        btnRight = (ImageButton) findViewById(R.id.imgbtn_right);
        tvRight = (TextView) findViewById(R.id.txtv_right);
        tvTitle = (TextView) findViewById(R.id.txtv_title);
        btnBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvRight.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);
        etNickname = (EditText)findViewById(R.id.et_nickname);
        cbAsChildNode = (CheckBox)findViewById(R.id.ck_as_child_node);
        operLine = findViewById(R.id.oper_line);
        rlOper = (RelativeLayout) findViewById(R.id.rl_oper);
        tvSelectParent = (TextView)findViewById(R.id.txtv_select_parent);
        rlOper.setOnClickListener(this);
        switch (getIntent().getIntExtra("type", -1)) {
            case 0: {
                tvTitle.setText(getString(R.string.str_txtv_incometype_add));
                break;
            }
            case 1: {
                tvTitle.setText(getString(R.string.str_txtv_expendtype_add));
                break;
            }
        }
        // The checkbox controls only visibility here. Unchecking hides the parent row and its
        // divider but keeps any parent already picked; saveIncomeType then ignores it because the
        // checkbox decides the level.
        cbAsChildNode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rlOper.setVisibility(View.VISIBLE);
                    operLine.setVisibility(View.VISIBLE);
                }else {
                    rlOper.setVisibility(View.GONE);
                    operLine.setVisibility(View.GONE);
                }
            }
        });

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

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.rl_oper:
            {
                Intent nodeIntent = new Intent(this, SelectNodeActivity.class);
                // Forwards the same type extra to the picker. 1005 is the request code that
                // onActivityResult matches.
                nodeIntent.putExtra("type", getIntent().getIntExtra("type", -1));
                startActivityForResult(nodeIntent, 1005);
                break;
            }
            case R.id.imgbtn_left:{
               finish();
               break;
            }
            case R.id.txtv_right:{
                saveIncomeType();
                break;
            }
        }
    }

    /**
     * A name is required. A top-level node posts level "1" with pid "0", and a child posts level
     * "2" with the parent's category id.
     */
    private void saveIncomeType(){
        final String url = "https://finance.example/inout/save";
        Map<String,String> params = new HashMap<>();
        if (TextUtils.isEmpty(etNickname.getText())) {
            Toast.makeText(this, "请输入名称", Toast.LENGTH_SHORT).show();
        } else {
            if (cbAsChildNode.isChecked()){
                // Whether a parent was picked is judged by the label text, which onActivityResult
                // sets together with parentNode.
                if (TextUtils.isEmpty(tvSelectParent.getText())){
                    Toast.makeText(this, "请选择父节点", Toast.LENGTH_SHORT).show();
                    // Returns early so no request is sent without a parent.
                    return;
                }else {
                    params.put("level", "2");
                    params.put("pid",parentNode.getInout_category_id());
                }
            }else {
                params.put("level", "1");
                params.put("pid","0");
            }
            // Type 0 posts typeOneLevel "1" and typeTwoLevel "2", and type 1 posts "0" for both.
            // Any other type leaves both keys out of the request.
            switch (getIntent().getIntExtra("type", -1)) {
                case 0: {
                    params.put("typeOneLevel", "1");
                    params.put("typeTwoLevel", "2");
                    break;
                }
                case 1: {
                    params.put("typeOneLevel", "0");
                    params.put("typeTwoLevel", "0");
                    break;
                }
            }
            params.put("name",etNickname.getText().toString());
            // remark is always posted empty; the form has no remark field.
            params.put("remark","");
            HttpUtils.post(this, params, url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    Toast.makeText(AddIncomeTypeAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    Bean_S_Base bean = JsonUtils.getModle(response, Bean_S_Base.class);
                    switch (bean.getCode())
                    {
                        case 0:{
                            // On success this toast shows the server's own message rather than
                            // fixed text.
                            Toast.makeText(AddIncomeTypeAty.this,""+bean.getMsg(),Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // The caller is told about success through result code 997, with an
                            // Intent that carries no extras.
                            setResult(997, intent);
                            finish();
                            break;
                        }
                        case 101:{
                            ToastHelper.startShortToast("您已掉线，请重新登录", AddIncomeTypeAty.this);
                            LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                            Intent intent = new Intent(AddIncomeTypeAty.this,LoginAty.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Every tracked activity is finished before the login screen is
                            // started, after the token has been blanked.
                            ActivityStack.finishAll();
                            startActivity(intent);
                            break;
                        }
                        default:{
                            Toast.makeText(AddIncomeTypeAty.this,""+bean.getMsg(),Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the picker (RESULT_CANCELED) keeps the previously chosen parent.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1005: {
                    // The picker returns the chosen node under "node_bean". Its name goes into the
                    // label that saveIncomeType later checks.
                    parentNode = (IncomeExpandBean) data.getSerializableExtra("node_bean");
                    tvSelectParent.setText(parentNode.getName());
                    break;
                }
                default:
                    break;
            }
        }
    }
}
