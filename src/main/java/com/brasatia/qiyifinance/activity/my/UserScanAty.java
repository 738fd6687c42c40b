/*
 * Shows one user received as the "normalUser" extra and lets a sub-account be deleted after a
 * confirmation dialog. initData reads the bean, and initView fills the name, phone, email and
 * level labels from it. Nothing is loaded from the server when the screen opens. deleteUser posts
 * the username, and on code 0 the screen returns result code 1014 and closes. Code 101 clears the
 * session and sends the user to login, and any other code shows the server's message.
 */
package com.brasatia.qiyifinance.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.bean.NormalUserBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 查看用户（extra "normalUser"）；子用户可删除，删除后返回 1014 让用户列表刷新
 */
public class UserScanAty extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView nameView, phoneView, emailView, levelView, deleteView;
    /**
     * The user is read in initData and dereferenced in initView and deleteUser, so this screen
     * needs the caller to put a NormalUserBean under "normalUser".
     */
    private NormalUserBean user;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_scan);
    }

    @Override
    public void initData() {
        // The cast succeeds only if the extra really is a NormalUserBean, because
        // getSerializableExtra returns whatever Serializable the caller stored.
        user = (NormalUserBean) getIntent().getSerializableExtra("normalUser");
    }

    @Override
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        backButton.setBackgroundResource(R.drawable.img_back);
        nameView = (TextView) findViewById(R.id.txtv_user_name);
        phoneView = (TextView) findViewById(R.id.txtv_user_phone);
        emailView = (TextView) findViewById(R.id.txtv_user_email);
        levelView = (TextView) findViewById(R.id.txtv_user_level);
        deleteView = (TextView) findViewById(R.id.txtv_delete_user);

        nameView.setText("姓名：" + JsonUtils.getContext(user.getShowname(), ""));
        phoneView.setText("手机：" + JsonUtils.getContext(user.getUsername(), ""));
        emailView.setText("邮箱：" + JsonUtils.getContext(user.getEmail(), ""));
        // level "0" 是主账户，不能删除
        if ("0".equals(user.getLevel())) {
            levelView.setText("主账户");
        } else {
            levelView.setText("子账户");
            // Only sub-accounts get the delete view set visible. For level "0" it keeps the
            // visibility the layout gives it.
            deleteView.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(this);
        // The click listener is attached whatever the level, so only the view's visibility decides
        // whether a delete can be started.
        deleteView.setOnClickListener(this);
    }

    @Override
    public void processingLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.txtv_delete_user:
                // The delete request goes out only from the positive button, and cancelling just
                // closes the dialog.
                new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认删除该用户？")
                        .setPositiveButton(getString(R.string.str_text_dialog_commit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteUser();
                            }
                        })
                        .setNegativeButton(getString(R.string.str_text_dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }
    }

    /**
     * The server identifies the account to remove by its username, sent under the key
     * "username_delete". The screen stays open on any failure, so the user can retry.
     */
    private void deleteUser() {
        Map<String, String> params = new HashMap<>();
        params.put("username_delete", user.getUsername());
        HttpUtils.post(this, params, "https://app-server.example/user/subUser/delete", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(UserScanAty.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Bean_S_Base baseBean = JsonUtils.getModle(response, Bean_S_Base.class);
                switch (baseBean.getCode()) {
                    case 0:
                        Toast.makeText(UserScanAty.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // An empty Intent is returned, so the caller sees only code 1014 and must
                        // reload its own data.
                        setResult(1014, new Intent());
                        finish();
                        break;
                    case 101:
                        ToastHelper.startShortToast("您已掉线，请重新登录", UserScanAty.this);
                        LoginPreferences.getInstance(getApplicationContext()).setBtokenId("");
                        Intent intent = new Intent(UserScanAty.this, LoginAty.class);
                        // FLAG_ACTIVITY_CLEAR_TOP together with ActivityStack.finishAll leaves the
                        // login screen as the only screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityStack.finishAll();
                        startActivity(intent);
                        break;
                    default:
                        // A null msg is shown as the text "null" because of the "" prefix.
                        Toast.makeText(UserScanAty.this, "" + baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
