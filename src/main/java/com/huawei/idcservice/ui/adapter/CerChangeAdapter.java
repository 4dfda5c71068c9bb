/*
 * Lists CerChangeBean entries by name and path, marking the selected ones with an icon. Rows are
 * inflated against the parent so their layout parameters apply, and views are cached in
 * CommViewHolder for reuse. Selection is read from each bean's isSelect on every bind.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.CerChangeBean;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class CerChangeAdapter extends MyBaseAdapter<CerChangeBean> {

    public CerChangeAdapter(Context context, List<CerChangeBean> list) {
        super(context);
        this.items = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_cert_list_item, parent, false);
            holder = new CommViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (CommViewHolder) convertView.getTag();
        }

        // For a null or empty list binding is skipped, and the row is returned as inflated or
        // recycled.
        if (items != null && items.size() > 0) {
            //组建数据
            holder.nameView.setText(items.get(position).getName());
            holder.pathView.setText(items.get(position).getPath());
            if (items.get(position).isSelect()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE keeps the icon's space, so the row layout does not shift between
                // selected and unselected rows.
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    public static class CommViewHolder {

        public TextView nameView;
        public TextView pathView;
        private ImageView selectedIcon;

        /**
         * Looks up the three views once, when a row is inflated.
         */
        public CommViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.item_cert_fileName);
            pathView = (TextView) view.findViewById(R.id.item_cert_filePath);
            selectedIcon = (ImageView) view.findViewById(R.id.item_image);
        }
    }
}
