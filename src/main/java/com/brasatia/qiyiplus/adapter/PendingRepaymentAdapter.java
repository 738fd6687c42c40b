/*
 * Feeds a list of pending payments into one shared row layout. The list may hold salary payouts,
 * bills or loans. getView picks the row kind from the class of each item and fills the same five
 * TextViews with different titles, values and colors. Rows are recycled through convertView, with
 * a view holder kept in each view's tag. A static loading type can be set for all instances, but
 * getView never reads it.
 */
package com.brasatia.qiyiplus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.bean.PendingRepaymentDetailForBillsBean;
import com.brasatia.qiyiplus.bean.PendingRepaymentDetailForBondBean;
import com.brasatia.qiyiplus.bean.WaitingToPaydDtailBean;

import java.util.List;

public class PendingRepaymentAdapter extends BaseAdapter {

    /**
     * Static, so one type is shared by every instance. getView therefore picks each row kind
     * from the class of its item rather than from this field.
     */
    private static String loadingType;

    private Context context;
    private List<?> dataList;
    private LayoutInflater layoutInflater;

    public PendingRepaymentAdapter(Context mContext, List<?> itemList) {
        this.context = mContext;
        this.dataList = itemList;
        layoutInflater = LayoutInflater.from(mContext);
    }

    public static void setLoadingType(String type) {
        loadingType = type;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PendingRepaymentViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_pending_repayment_item, null);
            holder = new PendingRepaymentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PendingRepaymentViewHolder) convertView.getTag();
        }

        // Salary types expect WaitingToPaydDtailBean items, bills expect
        // PendingRepaymentDetailForBillsBean and loans PendingRepaymentDetailForBondBean. The
        // row kind follows the class of the item.
        if (dataList.get(position) instanceof WaitingToPaydDtailBean) {
            WaitingToPaydDtailBean bean = (WaitingToPaydDtailBean) dataList.get(position);

            holder.dayTitleText.setText("发薪日");
            holder.moneyTitleText.setText("发薪金额（元）");
            // Keeps the text before the first space, so "YYYY-MM-DD hh:mm:ss" becomes
            // "YYYY-MM-DD"; with no space, indexOf returns -1 and substring throws.
            holder.dayText.setText(bean.getGrantDate().substring(0,bean.getGrantDate().indexOf(" ")));
            holder.moneyText.setText(bean.getCurrentgivetotal());
            holder.peopleText.setText("发薪员工数：" + bean.getPersonNum() + "人");
            // Only the footer color is set here, and the color of a recycled row otherwise stays
            // as the last branch left it.
            holder.peopleText.setTextColor(Color.parseColor("#FF5B05"));
        } else if (dataList.get(position) instanceof PendingRepaymentDetailForBillsBean
                || dataList.get(position) instanceof PendingRepaymentDetailForBondBean) {
            if (dataList.get(position) instanceof PendingRepaymentDetailForBillsBean) {
                PendingRepaymentDetailForBillsBean bean = (PendingRepaymentDetailForBillsBean) dataList.get(position);
                String str = bean.getShould_repay_date();
                // Takes the part before the first space and turns slashes into dashes, so
                // "YYYY/MM/DD hh:mm" becomes "YYYY-MM-DD"; the split below then needs at least
                // three parts, or split[2] throws.
                String dateStr = str.substring(0,str.indexOf(" ")).replaceAll("/","-");
                String[] split = dateStr.split("-");
                // Rebuilds the date as year年month月day日 from the three dash-separated parts.
                String repayDate = split[0] + "年" + split[1] + "月" + split[2] + "日";
                // Only a days-to-expiry of exactly "-1" marks the bill as overdue and turns the
                // title and footer red; any other string, even another negative number, takes the
                // normal branch.
                if (bean.getDays_to_expiry().equals("-1")) {    // 已逾期
                    holder.dayTitleText.setText("账单月份（已逾期）");
                    holder.dayTitleText.setTextColor(context.getResources().getColor(R.color.red_theme));
                    holder.peopleText.setText("最后还款日 " + repayDate + "，" + "已逾期");
                    holder.peopleText.setTextColor(context.getResources().getColor(R.color.red_theme));
                } else {                                        // 正常
                    holder.dayTitleText.setText("账单月份");
                    // Both branches set the colors explicitly, because a recycled row may still be
                    // red from an overdue bill shown earlier.
                    holder.dayTitleText.setTextColor(context.getResources().getColor(R.color.colorAllTextBlack));
                    holder.peopleText.setText("最后还款日 " + repayDate);
                    holder.peopleText.setTextColor(context.getResources().getColor(R.color.colorAllTextBlack));
                }

                holder.dayText.setText(dateStr);
                // Cuts out the text between the first and the last dash, which is the month:
                // "YYYY-MM-DD" gives "MM", and the money title reads "MM月剩余应还".
                String date = dateStr.substring(dateStr.indexOf("-") + 1,dateStr.lastIndexOf("-"));
                holder.moneyTitleText.setText(date + "月剩余应还");
                holder.moneyText.setText(bean.getShould_repay_number());
            } else {
                // Loan rows show the operate time exactly as stored, without trimming it, and
                // always use a red footer.
                PendingRepaymentDetailForBondBean bean = (PendingRepaymentDetailForBondBean) dataList.get(position);

                String timeStr = bean.getOperate_time();
                holder.dayTitleText.setText("借款申请时间");
                holder.dayText.setText(timeStr);
                holder.moneyTitleText.setText("实际借款金额");
                holder.moneyText.setText(bean.getActual_loan_amount());
                holder.peopleText.setText("申请金额" + bean.getAmount() + "，" + bean.getLoan_typeshow());
                holder.peopleText.setTextColor(context.getResources().getColor(R.color.red_theme));
            }
        }

        // An item of any other class matches no branch, so the row keeps whatever texts and colors
        // it last held.
        return convertView;
    }

    /**
     * Holds the five TextViews of the shared row layout; each branch of getView rewrites the texts
     * it uses and relabels the two titles to suit its row kind.
     */
    public class PendingRepaymentViewHolder {
        private TextView dayTitleText;
        private TextView dayText;
        private TextView moneyTitleText;
        private TextView moneyText;
        private TextView peopleText;

        public PendingRepaymentViewHolder(View mView) {
            dayTitleText = mView.findViewById(R.id.item_to_pay_day_title_txtv);
            dayText = mView.findViewById(R.id.item_to_pay_day_txtv);
            moneyTitleText = mView.findViewById(R.id.item_to_pay_money_title_txtv);
            moneyText = mView.findViewById(R.id.item_to_pay_money_txtv);
            peopleText = mView.findViewById(R.id.item_to_pay_people_txtv);
        }
    }
}
