/*
 * Supplies MoneyTypeBean names to a ListView or other AdapterView. It reuses the item_manage row
 * layout but hides its arrow. Each row view keeps its MoneyTypeHolder in its tag, so a recycled
 * convertView is filled in again without new view lookups.
 */
package com.brasatia.qiyifinance.activity.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasatia.qiyifinance.bean.MoneyTypeBean;
import com.brasatia.qiyiplus.R;

import java.util.List;

public class MoneyTypeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MoneyTypeBean> items;

    public MoneyTypeAdapter(Context context, List<MoneyTypeBean> mList) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = mList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position is used as the id, so ids are not stable once items change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoneyTypeHolder holder = null;
        // A null list or a position past the end returns null instead of a view.
        if (items == null || position >= items.size()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_manage, parent, false);
            holder = new MoneyTypeHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MoneyTypeHolder) convertView.getTag();
        }
        holder.setHolderContent(items.get(position));
        return convertView;
    }

    /**
     * Caches the name and arrow views. When the view passed in is null, both stay null.
     */
    class MoneyTypeHolder {

        private TextView nameView = null;
        private ImageView arrowView = null;

        public MoneyTypeHolder(View convertView) {
            if (convertView != null) {
                nameView = (TextView) convertView.findViewById(R.id.item_manage_name);
                arrowView = (ImageView) convertView.findViewById(R.id.item_arrow_iv);
            }
        }

        public void setHolderContent(MoneyTypeBean bean) {
            if (bean != null) {
                nameView.setText(bean.getName());
                // INVISIBLE hides the arrow but keeps its space, so names line up with those in
                // other lists that use item_manage. A null bean leaves the row's previous text in
                // place.
                arrowView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
