/*
 * Renders a list of IncomeExpandBean rows as single text lines for the income and expense category
 * drop-down. Each row's style is computed from the bean and from the outInType passed to the
 * constructor, with no per-row state kept in the adapter.
 */
package com.brasatia.qiyifinance.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.IncomeExpandBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

/**
 * 收支明细的类别下拉列表。"全部收支/全部收入/全部支出" 行（id 为负数）加粗；
 * 全部收支（outInType -1）时各类别缩进显示在所属的“全部收入/全部支出”之下。
 */
public class TypeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<IncomeExpandBean> types;
    private int outInType;
    private int padding;

    public TypeListAdapter(Context context, List<IncomeExpandBean> list, int outInType) {
        inflater = LayoutInflater.from(context);
        types = list;
        this.outInType = outInType;
        // The base inset is 16dp converted to pixels. For example, at density 2.0 this gives 32px,
        // and category rows under outInType -1 get 64px.
        padding = (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing, but getItem and getView still require a
        // non-null list.
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_type_list, parent, false);
        }
        // Every field is set on each call, because a recycled view may still carry a title row's
        // bold style or another row's indent.
        nameView = (TextView) convertView.findViewById(R.id.txtv_type_name);

        IncomeExpandBean bean = types.get(position);
        nameView.setText(bean.getName());
        // A row counts as a title only when its id is non-null and starts with "-". For example,
        // "-1" is bold, while "12" and a null id are normal.
        boolean title = bean.getInout_category_id() != null && bean.getInout_category_id().startsWith("-");
        nameView.setTypeface(null, title ? Typeface.BOLD : Typeface.NORMAL);
        int left = (!title && outInType == -1) ? padding * 2 : padding;
        nameView.setPadding(left, 0, padding, 0);
        return convertView;
    }
}
