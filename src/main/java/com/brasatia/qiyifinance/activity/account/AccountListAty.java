/*
 * Fetches the user's accounts with one GET request and lists each account's name so the user can
 * pick one. The response is parsed into accountListBean, and the inner adapter reads that field
 * directly for its row count and every row. Code 0 attaches the adapter. Code 101 clears the
 * stored token, finishes every activity tracked by ActivityStack and opens the login screen. Any
 * other code shows the server's message. Tapping a row returns that account's id, name and
 * second-level type to the caller with result code 16384 and closes the screen.
 */
package com.brasatia.qiyifinance.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.AllAccountListBean;
import com.brasatia.qiyifinance.utils.ActivityStack;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.c.LoginPreferences;
import com.brasatia.qiyiplus.utils.ToastHelper;
import com.brasatia.qiyiplus.ui.activity.mine.LoginAty;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 选择账户界面
 */
public class AccountListAty extends BaseActivity {
    /**
     * 账户列表
     */
    private AllAccountListBean accountListBean;
    private ListView listView;
    /**
     * Created only after a successful response, so the list shows nothing until then and after a
     * failure.
     */
    private AccountListAdapter adapter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        /** 设置布局 **/
        setContentView(R.layout.activity_account_list);
    }

    @Override
    public void initView() {
        /**查找控件*/
        TextView titleView = (TextView) findViewById(R.id.txtv_title);
        ImageButton backButton = (ImageButton) findViewById(R.id.imgbtn_left);
        /**设置文本*/
        titleView.setText("选择账户");
        findViewById(R.id.imgbtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        /**返回按钮*/
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult means the caller gets no account from this path.
                AccountListAty.this.finish();
            }
        });
        /**隐藏右部按钮*/
        findViewById(R.id.imgbtn_right).setVisibility(View.INVISIBLE);
        /**账户列表*/
        listView = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    public void initData() {
    }

    @Override
    public void processingLogic() {
        loadAccountList();
    }

    private void loadAccountList() {
        HttpUtils.get(this, "https://api.ledger.example/account/list", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure only shows a toast; nothing retries, and the list keeps no
                // adapter.
                Toast.makeText(AccountListAty.this, "获取账户列表失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("dd", "### response = " + response);
                accountListBean = JsonUtils.getModle(response, AllAccountListBean.class);
                // A body that cannot be parsed ends the callback silently, with no toast and no
                // adapter.
                if (accountListBean == null) {
                    return;
                }
                if (accountListBean != null && accountListBean.getCode() == 0) {
                    // The adapter keeps no copy of the rows; it reads accountListBean on every
                    // call, so replacing that field changes what the list reports.
                    adapter = new AccountListAdapter(AccountListAty.this);
                    listView.setAdapter(adapter);
                }else if(accountListBean.getCode() == 101){
                    ToastHelper.startShortToast("您已掉线，请重新登录",AccountListAty.this);
                    // The token is cleared before the activities are finished, so the login screen
                    // opens with the user already logged out.
                    LoginPreferences.getInstance(AccountListAty.this.getApplicationContext()).setBtokenId("");
                    Intent intent = new Intent(AccountListAty.this,LoginAty.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ActivityStack.finishAll();
                    startActivity(intent);
                } else {
                    Toast.makeText(AccountListAty.this, accountListBean.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 列表适配器
     */
    public class AccountListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public AccountListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts rows straight from the parsed response, so data and its list are expected to
            // be present whenever code is 0.
            return accountListBean.getData().getDataList().size();
        }

        @Override
        public Object getItem(int position) {
            return accountListBean.getData().getDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AllAccountListBean.DataListEntity bean = accountListBean.getData().getDataList().get(position);
            /** 优化显示 **/
            View itemView;
            // Only a new row is inflated and tagged with a holder; a recycled row already carries
            // its holder in its tag, so the getTag lookup below works in both cases.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.item_manage, parent, false);
                ListItemHolder holder = new ListItemHolder(itemView);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
            }

            ListItemHolder holder = (ListItemHolder) itemView.getTag();
            holder.nameView.setText(bean.getName());

            /** 设置点击事件 **/
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set again on every bind, so a recycled row always returns
                    // the account it currently shows; the id is sent as text, e.g. 42 becomes
                    // "42".
                    Intent intent = new Intent();
                    intent.putExtra("accountId", bean.getAccountId() + "");
                    intent.putExtra("name", bean.getName());
                    intent.putExtra("type", bean.getTypeTwoLevel());
                    // The caller must check for result code 16384; finish then delivers this
                    // intent to it.
                    setResult(16384, intent);
                    finish();
                }
            });
            return itemView;
        }

        class ListItemHolder {
            private TextView nameView;

            public ListItemHolder(View view) {
                // Caching the name view avoids a findViewById on every bind.
                nameView = (TextView) view.findViewById(R.id.item_manage_name);
            }
        }
    }
}
