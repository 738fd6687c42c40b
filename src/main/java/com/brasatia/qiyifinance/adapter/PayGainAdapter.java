/*
 * Lists PayGainBean entries that the user can tick and give an amount, and keeps both the ticked
 * entries and the typed amounts. onBindViewHolder fills each row and attaches a fresh TextWatcher
 * to its amount field. That watcher trims the text, stores it in amounts under the bean's detail
 * id and recomputes the total over selectedBeans for the PayGainListener. The tick icon adds or
 * removes the bean, and all rows are redrawn 200 ms later so each shows its editable or read-only
 * look. getDataList turns the ticked entries into a serialized PayGainItem list and sets the flag
 * that getCheck returns.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.PayGainBean;
import com.brasatia.qiyifinance.utils.JsonUtils;
import com.brasatia.qiyiplus.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayGainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<PayGainBean> beans;
    private int blueColor;
    private int grayColor;
    private int bgColor;
    /**
     * Ticked beans in the order they were ticked; totals and getDataList walk this list, so it
     * decides which amounts count.
     */
    private List<PayGainBean> selectedBeans;
    /**
     * Amount text per bean detail id. Entries are added when a bean is ticked or its field edited
     * and removed when it is unticked, and "0" is stored for an empty field.
     */
    private Map<Integer, String> amounts;
    private PayGainListener listener;
    /**
     * Holds only the most recently created watcher; each row's own watcher lives in its EditText's
     * tag.
     */
    private TextWatcher amountWatcher;
    /**
     * 4 and 5 select the tag text; any other value leaves the tag text as the layout or a previous
     * binding set it.
     */
    private int type;
    private List<PayGainItem> amountList;
    private String dataJson;
    /**
     * False until getDataList first runs, then true only if no ticked amount exceeds its bean's
     * remaining amount.
     */
    private boolean checkPassed;
    //设置类型,在type1中拥有两种类型的Item，Normal和Footer

    private final int typeBody = 0;
    private final int typeFoot = 1;

    public PayGainAdapter(Context context, List<PayGainBean> list,
                          int type, PayGainListener listener) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        beans = list;
        this.type = type;
        this.listener = listener;
        blueColor = context.getResources().getColor(R.color.blue_theme);
        grayColor = context.getResources().getColor(R.color.black_color_50);
        bgColor = context.getResources().getColor(R.color.bg_color);
        selectedBeans = new ArrayList<PayGainBean>();
        amountList = new ArrayList<>();
        amounts = new HashMap<Integer, String>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View inflatedView = null;
        switch (viewType) {
            case typeBody:
                inflatedView = inflater.inflate(R.layout.item_pay_gain_list, viewGroup, false);
                holder = new PayGainViewHolder(inflatedView);
                break;
            case typeFoot:
                inflatedView = inflater.inflate(R.layout.item_load_more_foot, viewGroup, false);
                holder = new PayGainLoadMoreHolder(inflatedView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final PayGainBean bean = beans.get(position);

        if (viewHolder instanceof PayGainViewHolder) {
            final PayGainViewHolder bodyHolder = (PayGainViewHolder) viewHolder;
            //判断要显示的文字
            if (type == 4){//收款登记
                bodyHolder.tagView.setText(context.getString(R.string.verification_gain_left));
            } else if (type == 5){//付款登记
                bodyHolder.tagView.setText(context.getString(R.string.verification_pay_left));
            }
            bodyHolder.timeView.setText(bean.getDetailDate());
            bodyHolder.accountView.setText(bean.getAccountCategory());
            bodyHolder.balanceView.setText(bean.getSurplusAmount());
            // Detach this holder's last watcher before setText, so that prefilling the amount is not
            // handled as user input.
            if(bodyHolder.amountEdit.getTag() instanceof TextWatcher){
                bodyHolder.amountEdit.removeTextChangedListener((TextWatcher) bodyHolder.amountEdit.getTag());
            }
            // A stored amount wins over the bean's remaining amount, so typed text survives
            // scrolling and redraws, while untouched rows start at the remaining amount.
            String storedAmount = amounts.get(bean.getDetailId());
            // The old watcher has just been detached and the new one is not yet attached, so this
            // prefill reaches neither amounts nor the listener.
            bodyHolder.amountEdit.setText(storedAmount != null ? storedAmount : bean.getSurplusAmount());
            amountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    String num = s.toString();
                    // A leading zero is stripped, e.g. "05" becomes "5", while "0" and "0.5" stay.
                    // setText runs this watcher again on the new text, which stores it, and the
                    // cursor then moves to the end.
                    if(num.length() > 1&&num.startsWith("0")&&!num.startsWith("0.")){
                        bodyHolder.amountEdit.setText(num.substring(1));
                        bodyHolder.amountEdit.setSelection(bodyHolder.amountEdit.getText().length());
                    } else {
                        int indexDot = num.indexOf(".");
                        if (indexDot < 0) {//无小数点
                            // Whole numbers are capped at 12 digits, so a 13th typed digit is
                            // deleted again.
                            if (num.length() > 12) {
                                s.delete(num.length() - 1, num.length());
                            }
                        } else {//有小数点
                            // At most two decimals are kept. For example "1.234" has its dot at
                            // index 1 and three digits after it, so delete(4, 5) leaves "1.23".
                            // Each delete on the Editable reruns this watcher on the shorter text.
                            if (num.length() - indexDot - 1 > 2) {
                                s.delete(indexDot + 3, indexDot + 4);
                            } else if (num.indexOf(".") != num.lastIndexOf(".")) {
                                // A second dot is removed, e.g. "1.2." becomes "1.2".
                                s.delete(num.lastIndexOf("."), num.lastIndexOf(".") + 1);
                            }
                        }
                            if (s.length() > 0) {
                                amounts.put(bean.getDetailId(), s.toString());
                            } else {
                                amounts.put(bean.getDetailId(), "0");
                            }
                            // The total covers every ticked bean, not just this row. An amount
                            // that fails to parse, such as ".", counts as 0.
                            double sumD = 0.00;
                            for (PayGainBean bean : selectedBeans) {
                                double d = 0.00;
                                try {
                                    d = Double.parseDouble(amounts.get(bean.getDetailId()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                sumD += d;
                            }
                            // The pattern always prints two decimals, e.g. amounts "12.5" and "3"
                            // give "15.50".
                            DecimalFormat df = new DecimalFormat("######0.00");
                            listener.onEditChange(df.format(sumD));
                    }
                }
            };
            // Attached only after the prefill, and kept in the tag so the next binding of this
            // holder can detach it first.
            bodyHolder.amountEdit.addTextChangedListener(amountWatcher);
            bodyHolder.amountEdit.setTag(amountWatcher);
            if (bean.isChecked()) {//"未选中"状态切换为"选中"状态
                bodyHolder.checkIcon.setBackgroundResource(R.drawable.img_checked);
                bodyHolder.amountEdit.setEnabled(true);
                bodyHolder.amountEdit.setTextColor(blueColor);
                bodyHolder.amountEdit.setBackgroundColor(bgColor);
                // A ticked row reuses the time field as the label for the amount being entered and
                // hides the other texts; INVISIBLE keeps their layout space.
                bodyHolder.timeView.setText("本次收款");
                bodyHolder.accountView.setVisibility(View.INVISIBLE);
                bodyHolder.balanceView.setVisibility(View.INVISIBLE);
                bodyHolder.tagView.setVisibility(View.INVISIBLE);
            } else {//"选中"状态切换为"未选中"状态
                bodyHolder.checkIcon.setBackgroundResource(R.drawable.img_unchecked);
                bodyHolder.amountEdit.setEnabled(false);
                bodyHolder.amountEdit.setTextColor(grayColor);
                bodyHolder.amountEdit.setBackgroundColor(Color.TRANSPARENT);
                bodyHolder.timeView.setText(bean.getDetailDate());
                bodyHolder.accountView.setVisibility(View.VISIBLE);
                bodyHolder.balanceView.setVisibility(View.VISIBLE);
                bodyHolder.tagView.setVisibility(View.VISIBLE);
            }
            bodyHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking seeds the amount from what the field shows now, which is the
                    // remaining amount unless edited. Unticking drops both the bean and its
                    // amount, so ticking again starts from the field text.
                    if (bean.isChecked()) {
                        bean.setChecked(false);
                        selectedBeans.remove(bean);
                        amounts.remove(bean.getDetailId());
                    } else {
                        bean.setChecked(true);
                        selectedBeans.add(bean);
                        amounts.put(bean.getDetailId(), bodyHolder.amountEdit.getText().toString());
                    }
                    // The redraw and total are posted 200 ms later on a Handler bound to this
                    // thread's Looper, so onCheckClick below fires first with the new selection.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            double sumD = 0.00;
                            for (PayGainBean bean : selectedBeans) {
                                try {
                                    sumD += Double.parseDouble(amounts.get(bean.getDetailId()));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            //保留两位小数
                            DecimalFormat df = new DecimalFormat("######0.00");
                            listener.onEditChange(df.format(sumD));
                        }
                    }, 200);
                    //集合无数据时，提交状态禁用
                    if (selectedBeans.size() == 0) {
                        // null tells the listener nothing is ticked, and "" that at least one bean
                        // is.
                        listener.onCheckClick(null);
                    } else {
                        listener.onCheckClick("");
                    }
                }
            });

        } else {
            final PayGainLoadMoreHolder footHolder = (PayGainLoadMoreHolder) viewHolder;
            footHolder.loadingView.setVisibility(View.GONE);
            footHolder.loadButton.setVisibility(View.VISIBLE);
            footHolder.loadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLoad();
                    footHolder.loadButton.setVisibility(View.GONE);
                    footHolder.loadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public PayGainBean getBeanData() {
        return null;
    }

    public boolean getCheck() {
        return checkPassed;
    }

    /**
     * Must run before getCheck, since it is what sets checkPassed. Items follow the tick order.
     * For example, remaining "100.00" with amount "120" makes checkPassed false, and an amount
     * that fails to parse throws NumberFormatException here instead of counting as 0.
     */
    public String getDataList() {
        checkPassed = true;
        amountList.clear();
        for (PayGainBean bean : selectedBeans) {
            PayGainItem sBean = new PayGainItem();
            sBean.setAmount(amounts.get(bean.getDetailId()));
            sBean.setDetailId(bean.getDetailId());
            amountList.add(sBean);
            if (Double.parseDouble(bean.getSurplusAmount()) < Double.parseDouble(amounts.get(bean.getDetailId()))) {
                checkPassed = false;
            }
        }
        // The item list is cleared and reused on each call, and the string from JsonUtils is also
        // kept in dataJson.
        dataJson = JsonUtils.getStringForObject(amountList);
        return dataJson;
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public int getItemViewType(int position) {
        return typeBody;
    }

    /**
     * 正常item
     */
    public class PayGainViewHolder extends RecyclerView.ViewHolder {

        TextView tagView;
        ImageView checkIcon;
        public EditText amountEdit;
        TextView accountView;
        TextView balanceView;
        TextView timeView;

        public PayGainViewHolder(View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.txtv_tag);
            checkIcon = (ImageView) itemView.findViewById(R.id.chk_verification);
            amountEdit = (EditText) itemView.findViewById(R.id.edt_num);
            accountView = (TextView) itemView.findViewById(R.id.txtv_verification_account);
            balanceView = (TextView) itemView.findViewById(R.id.txtv_verification_balance);
            timeView = (TextView) itemView.findViewById(R.id.txtv_verification_time);
        }
    }

    /**
     * Item加载更多类型
     */
    class PayGainLoadMoreHolder extends RecyclerView.ViewHolder {

        View loadButton;
        View loadingView;

        public PayGainLoadMoreHolder(View itemView) {
            super(itemView);

            // Same child-order rule as the other footer: load button first, loading view second.
            this.loadButton = ((ViewGroup) itemView).getChildAt(0);
            this.loadingView = ((ViewGroup) itemView).getChildAt(1);
        }
    }

    /**
     * Item加载更多接口
     */
    public interface PayGainListener {
        void onLoad();

        /**
         * Receives only null when nothing is ticked or an empty string otherwise, never an amount.
         */
        void onCheckClick(String money);

        /**
         * Receives the total of ticked amounts, formatted with two decimals.
         */
        void onEditChange(String money);
    }


    /**
     * A non-static inner class, so each instance holds a reference to its adapter; getDataList
     * builds and serializes a list of these.
     */
    public class PayGainItem {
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
}
