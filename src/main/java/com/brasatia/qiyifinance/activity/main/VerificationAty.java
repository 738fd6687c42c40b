/*
 * Lets the user pick outstanding receivable or payable entries for one customer or supplier
 * account, enter how much to settle against each, and hands that selection back to the calling
 * screen. initData reads the launch extras and creates the shared lists and map. initView wires
 * the views and calls loadList, whose response handler builds one row per entry. Each row's click
 * handler and text watcher keep checkedBeans and amountMap in step and recompute the total shown
 * in sumView. The next button turns the checked entries and their amounts into JSON and finishes
 * with it as the activity result.
 */
package com.brasatia.qiyifinance.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasatia.qiyifinance.base.Bean_S_Base;
import com.brasatia.qiyifinance.base.BaseActivity;
import com.brasatia.qiyifinance.bean.PayGainBean;
import com.brasatia.qiyifinance.bean.PayGainListBean;
import com.brasatia.qiyifinance.utils.HttpUtils;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class VerificationAty extends BaseActivity {

    private TextView sumView;
    private LinearLayout emptyTipLayout;
    private ScrollView scrollLayout;
    private LinearLayout dataLayout;
    private Intent intent;

    private Button nextButton;
    private String actionLabel;

    /**
     * One settlement line returned to the caller: the entry's detailId and the amount text typed
     * for it. The next button serializes a list of these.
     */
    public class VerificationItem {
        private String amount;
        private int detailId = 0;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public int getDetailId() {
            return detailId;
        }

        public void setDetailId(int detailId) {
            this.detailId = detailId;
        }
    }

    private List<PayGainBean> payGainBeans;//列表数据
    /**
     * Order follows the order in which rows were checked, which is also the order of items in the
     * returned JSON.
     */
    private List<PayGainBean> checkedBeans;//已选中的列表项

    private List<VerificationItem> resultItems;
    /**
     * Holds raw field text rather than numbers, so every reader parses it and catches parse
     * failures itself.
     */
    private Map<Integer, String> amountMap;//detailId -> 输入金额

    private String resultJson = "";

    /**
     * 4 selects the gain strings and verifyType 0; 5 selects the pay strings and verifyType 1.
     */
    private int outInType;
    private int verifyType;
    /**
     * Only loadList(0) resets this to 1; the response handler replaces the list when it is 1 and
     * otherwise drops the last element before appending.
     */
    private int pageIndex = 1;
    private String relaId;//收付款客户ID
    private String accountId;//收付款账户ID

    private int themeColor;
    private int normalTextColor;
    private int checkedBgColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_verification);
    }

    @Override
    public void initData() {
        intent = getIntent();
        // Defaults to 0 when the extra is absent, which leaves verifyType at 0 and leaves the
        // title, tip and button label unset in initView.
        outInType = intent.getIntExtra("KEY_OUTIN_TYPE", 0);

        // verifyType is sent to the server as the "type" parameter in loadList.
        if (outInType == 4) {
            verifyType = 0;
        } else if (outInType == 5) {
            verifyType = 1;
        }

        relaId = intent.getStringExtra("KEY_RELA_ID");
        accountId = intent.getStringExtra("KEY_ACCOUNT_ID");

        // loadList and every row listener use these collections, so they must exist before
        // initView runs.
        payGainBeans = new ArrayList<>();
        checkedBeans = new ArrayList<>();

        resultItems = new ArrayList<>();
        amountMap = new HashMap<>();
    }

    @Override
    public void initView() {
        // Read once and reused whenever a row switches between its checked and unchecked styles.
        themeColor = getResources().getColor(R.color.blue_theme);
        normalTextColor = getResources().getColor(R.color.black_color_50);
        checkedBgColor = getResources().getColor(R.color.bg_color);

        TextView title = (TextView) findViewById(R.id.txtv_title);
        findViewById(R.id.imgbtn_left).setBackgroundResource(R.drawable.img_back);
        findViewById(R.id.imgbtn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.imgbtn_right).setVisibility(View.INVISIBLE);

        nextButton = (Button) findViewById(R.id.verification_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds one VerificationItem per checked bean from amountMap and clears check if
                // any typed amount exceeds that entry's surplus. For example, surplus "100.00"
                // with "120" typed gives 100 < 120, so the toast shows and the screen stays open.
                boolean check = true;
                resultItems.clear();
                for (PayGainBean bean : checkedBeans) {
                    VerificationItem sBean = new VerificationItem();
                    sBean.setAmount(amountMap.get(bean.getDetailId()));
                    sBean.setDetailId(bean.getDetailId());
                    resultItems.add(sBean);
                    // If either value fails to parse, the item is removed from resultItems but
                    // check keeps its value, so the result can hold fewer items than there are
                    // checked rows.
                    try {
                        if (Double.parseDouble(bean.getSurplusAmount()) < Double.parseDouble(amountMap.get(bean.getDetailId()))) {
                            check = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultItems.remove(sBean);
                    }
                }
                // Serialized on every click, but only sent back when check is still true.
                resultJson = JsonUtils.getStringForObject(resultItems);
                if (check) {
                    intent = new Intent();
                    intent.putExtra("KEY_VERIFICATION", resultJson);
                    // Result code 1 carries the JSON list under KEY_VERIFICATION.
                    setResult(1, intent);
                    finish();
                } else {
                    Toast.makeText(VerificationAty.this, "收款不能大于余额", Toast.LENGTH_SHORT).show();
                }

            }
        });

        TextView tip = (TextView) findViewById(R.id.txtv_verification_tip);
        // actionLabel is kept so onCheckClick can restore the button text once no rows are
        // checked.
        if (outInType == 4) {
            title.setText(getString(R.string.verification_title_gain));
            actionLabel = getString(R.string.verification_gain);
            tip.setText(getString(R.string.verification_gain_tip));
        } else if (outInType == 5) {
            title.setText(getString(R.string.verification_title_pay));
            actionLabel = getString(R.string.verification_pay);
            tip.setText(getString(R.string.verification_pay_tip));
        }

        nextButton.setText(actionLabel);

        scrollLayout = (ScrollView) findViewById(R.id.sv_layout);
        dataLayout = (LinearLayout) findViewById(R.id.data_layout);
        sumView = (TextView) findViewById(R.id.txtv_sum);
        emptyTipLayout = (LinearLayout) findViewById(R.id.lay_center_tip);

        // Setting a listener makes the tip layout clickable, so taps on it are consumed and do
        // nothing.
        emptyTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Must come after the view lookups above, because loadList immediately touches
        // emptyTipLayout.
        loadList(0);
    }

    @Override
    public void processingLogic() {

    }

    /**
     * Receives the total already formatted with two decimals by the row listeners.
     */
    public void onEditChange(String sum) {
        sumView.setText(sum);
    }

    /**
     * Row click handlers pass "" when at least one row is checked and null when none are,
     * switching the button between the go label and actionLabel.
     */
    public void onCheckClick(String data) {
        if (data != null) {
            nextButton.setText(getString(R.string.verification_go));
        } else {
            nextButton.setText(actionLabel);
        }
    }

    /**
     * Loads again without resetting pageIndex.
     */
    public void onLoad() {
        loadList(-1);
    }

    private void loadList(int type) {
        // Hidden while the request runs; the response decides whether to show it again.
        emptyTipLayout.setVisibility(View.GONE);
        // 请求列表
        if (type == 0) {
            pageIndex = 1;
        }
        // The server filters by customer or supplier, account and verifyType.
        Map<String, String> params = new HashMap<>();
        params.put("customerSupplierId", relaId);
        params.put("accountId", accountId);
        params.put("type", verifyType + "");
        HttpUtils.post(VerificationAty.this, params, "https://api.example/detail/verList", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only a toast is shown; rows already built stay as they are.
                Toast.makeText(VerificationAty.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {

                // A null result means the response did not fit the list shape, and the handler
                // falls back to reading a plain message at the else branch.
                PayGainListBean sbean = JsonUtils.getModle(response, PayGainListBean.class);
                if (sbean != null) {
                    if (pageIndex == 1) {
                        payGainBeans.clear();
                    } else {
                        payGainBeans.remove(payGainBeans.size() - 1);
                    }

                    payGainBeans.addAll(sbean.getData().getDataList());

                    // With no entries, the first child of the tip layout is shown, its second
                    // child and the scroll area are hidden.
                    if (payGainBeans.size() == 0) {
                        emptyTipLayout.setVisibility(View.VISIBLE);
                        emptyTipLayout.getChildAt(0).setVisibility(View.VISIBLE);
                        emptyTipLayout.getChildAt(1).setVisibility(View.GONE);

                        scrollLayout.setVisibility(View.GONE);
                    } else {
                        emptyTipLayout.setVisibility(View.GONE);
                        scrollLayout.setVisibility(View.VISIBLE);

                        // Every response rebuilds all rows from the whole accumulated payGainBeans
                        // list.
                        dataLayout.removeAllViews();

                        // Each row's listeners capture its bean, field and text views through
                        // these final locals.
                        for (final PayGainBean bean : payGainBeans) {
                            LayoutInflater mInflater = LayoutInflater.from(VerificationAty.this);
                            View itemView = mInflater.inflate(R.layout.item_pay_gain_list, null, false);
                            final TextView tagView = (TextView) itemView.findViewById(R.id.txtv_tag);
                            final TextView accountName = (TextView) itemView.findViewById(R.id.txtv_verification_account);
                            final TextView balance = (TextView) itemView.findViewById(R.id.txtv_verification_balance);
                            final TextView time = (TextView) itemView.findViewById(R.id.txtv_verification_time);
                            final ImageView chk = (ImageView) itemView.findViewById(R.id.chk_verification);
                            final EditText edt = (EditText) itemView.findViewById(R.id.edt_num);
                            LinearLayout lay = (LinearLayout) itemView.findViewById(R.id.lay);

                            if (outInType == 4) {
                                tagView.setText(getString(R.string.verification_gain_left));
                            } else if (outInType == 5) {
                                tagView.setText(getString(R.string.verification_pay_left));
                            }

                            time.setText(bean.getDetailDate());
                            accountName.setText(bean.getAccountCategory());
                            balance.setText(bean.getAmount());

                            // Filled before the watcher is attached, so this initial text does not
                            // write to amountMap.
                            edt.setText(bean.getSurplusAmount());
                            edt.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // An empty field is stored as "0" so the sum below still
                                    // parses it.
                                    if (s.length() > 0) {
                                        amountMap.put(bean.getDetailId(), s.toString());
                                    } else {
                                        amountMap.put(bean.getDetailId(), "0");
                                    }

                                    // Only checked beans are summed, so edits to unchecked rows
                                    // are stored but not counted.
                                    double sumD = 0.00;
                                    for (PayGainBean bean : checkedBeans) {
                                        double d = 0.00;
                                        try {
                                            d = Double.parseDouble(amountMap.get(bean.getDetailId()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        sumD = sumD + d;
                                    }
                                    DecimalFormat df = new DecimalFormat("######0.00");
                                    onEditChange(df.format(sumD));

                                    // 去掉前导0，整数部分最多12位，小数最多2位且只允许一个小数点
                                    String num = s.toString();
                                    // Strips one leading zero, e.g. "05" becomes "5", while "0.5"
                                    // is kept. setText fires this watcher again with the shorter
                                    // text, so several leading zeros are removed one per pass. The
                                    // cursor then moves to the end.
                                    if (num.length() > 1 && num.startsWith("0") && !num.startsWith("0.")) {
                                        edt.setText(num.substring(1));
                                        edt.setSelection(edt.getText().length());
                                    } else {
                                        int indexDot = num.indexOf(".");
                                        if (indexDot < 0) {
                                            // Without a dot, a 13th digit is deleted at once.
                                            // s.delete re-enters this watcher, so the total is
                                            // recalculated on the trimmed text.
                                            if (num.length() > 12) {
                                                s.delete(num.length() - 1, num.length());
                                            }
                                        } else {
                                            // "1.234" has indexDot 1 and 5−1−1 = 3 decimals, so
                                            // delete(4,5) leaves "1.23". A second dot, as in
                                            // "1.2.", takes the other branch, which removes the
                                            // last dot.
                                            if (num.length() - indexDot - 1 > 2) {
                                                s.delete(indexDot + 3, indexDot + 4);
                                            } else if (num.indexOf(".") != num.lastIndexOf(".")) {
                                                s.delete(num.lastIndexOf("."), num.lastIndexOf(".") + 1);
                                            }
                                        }
                                    }
                                }
                            });

                            // Rows start unchecked and read-only, matching the initial empty
                            // checkedBeans.
                            chk.setBackgroundResource(R.drawable.img_unchecked);
                            edt.setEnabled(false);
                            edt.setTextColor(normalTextColor);
                            edt.setBackgroundColor(Color.TRANSPARENT);

                            time.setText(bean.getDetailDate());
                            accountName.setVisibility(View.VISIBLE);
                            balance.setVisibility(View.VISIBLE);
                            tagView.setVisibility(View.VISIBLE);

                            lay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Unchecking drops the bean and its amount, then resets the
                                    // field to the surplus. That setText re-fires the watcher,
                                    // which puts an entry for this id back into amountMap. Sums
                                    // and the next button ignore it because they only read checked
                                    // beans.
                                    if (bean.isChecked()) {
                                        bean.setChecked(false);
                                        checkedBeans.remove(bean);
                                        amountMap.remove(bean.getDetailId());
                                        edt.setText(bean.getSurplusAmount());
                                    } else {
                                        // Checking stores the field's current text as this entry's
                                        // starting amount.
                                        bean.setChecked(true);
                                        checkedBeans.add(bean);
                                        amountMap.put(bean.getDetailId(), edt.getText().toString());
                                    }

                                    // Switches the button label between the go text and
                                    // actionLabel.
                                    if (checkedBeans.size() == 0) {
                                        onCheckClick(null);
                                    } else {
                                        onCheckClick("");
                                    }

                                    // Same total as the watcher computes, e.g. checked amounts
                                    // "30" and "12.5" give 42.50 after formatting.
                                    double sumD = 0.00;
                                    for (PayGainBean bean : checkedBeans) {
                                        try {
                                            sumD = sumD + Double.parseDouble(amountMap.get(bean.getDetailId()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    DecimalFormat df = new DecimalFormat("######0.00");
                                    onEditChange(df.format(sumD));

                                    // A checked row becomes editable and themed. The time view
                                    // shows the "本次付款" (this payment) or "本次收款" (this receipt)
                                    // label, and the other texts are hidden without shifting the
                                    // layout.
                                    if (bean.isChecked()) {
                                        chk.setBackgroundResource(R.drawable.img_checked);
                                        edt.setEnabled(true);
                                        edt.setTextColor(themeColor);
                                        edt.setBackgroundColor(checkedBgColor);

                                        time.setText(outInType == 5 ? "本次付款" : "本次收款");
                                        accountName.setVisibility(View.INVISIBLE);
                                        balance.setVisibility(View.INVISIBLE);
                                        tagView.setVisibility(View.INVISIBLE);
                                    } else {
                                        chk.setBackgroundResource(R.drawable.img_unchecked);
                                        edt.setEnabled(false);
                                        edt.setTextColor(normalTextColor);
                                        edt.setBackgroundColor(Color.TRANSPARENT);

                                        time.setText(bean.getDetailDate());
                                        accountName.setVisibility(View.VISIBLE);
                                        balance.setVisibility(View.VISIBLE);
                                        tagView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            dataLayout.addView(itemView);
                        }
                    }
                } else {
                    // Falls back to the base response shape to show the server's message, if one
                    // can be parsed.
                    Bean_S_Base sBean = JsonUtils.getModle(response, Bean_S_Base.class);
                    if (sBean != null) {
                        Toast.makeText(VerificationAty.this, sBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
