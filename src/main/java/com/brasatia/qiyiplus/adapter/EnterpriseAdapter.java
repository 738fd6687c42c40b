/*
 * Feeds an adapter-backed list of enterprises in which each row shows the company name and a
 * certified or uncertified tag. The text and background of the tag depend on the company status.
 * Rows are recycled through convertView. An EnterpriseViewHolder is stored in each inflated view's
 * tag, so its two TextViews are looked up once per inflated row rather than on every bind.
 */
package com.brasatia.qiyiplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasatia.qiyiplus.R;
import com.brasatia.qiyiplus.bean.EnterpriseListModel;

import java.util.List;

public class EnterpriseAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<EnterpriseListModel> dataList;
    private Context context;

    public EnterpriseAdapter(Context context, List<EnterpriseListModel> data) {
        this.layoutInflater = LayoutInflater.from(context);
        // The list is kept by reference, so later changes to the caller's list are what this
        // adapter reads.
        this.dataList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EnterpriseViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_boss_enterprise_item, null);
            holder = new EnterpriseViewHolder(convertView);
            // The tag carries the holder with the view, so a recycled convertView brings back its
            // already-found children in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (EnterpriseViewHolder) convertView.getTag();
        }

        EnterpriseListModel model = dataList.get(position);
        holder.nameText.setText(model.getCompanyname());
        // Only a status of exactly "2" counts as certified; any other value, including an empty
        // one, gets the gray uncertified tag.
        if (model.getCompanystatus().equals("2")) {
            holder.verifyText.setText("已认证");
            holder.verifyText.setBackground(context.getResources().getDrawable(R.drawable.text_rectangle_bg));
        } else {
            holder.verifyText.setText("未认证");
            holder.verifyText.setBackground(context.getResources().getDrawable(R.drawable.text_rectangle_gray_bg));
        }
        return convertView;
    }

    public class EnterpriseViewHolder {
        private TextView nameText;
        private TextView verifyText;

        public EnterpriseViewHolder(View layoutView) {
            nameText = layoutView.findViewById(R.id.enterprise_name_txtv);
            verifyText = layoutView.findViewById(R.id.verify_txtv);
        }
    }
}
