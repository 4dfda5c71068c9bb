/*
 * Fills grid cells from a list of maps. Each map supplies a background drawable resource under the
 * "image" key and a label under the "text" key.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;
import java.util.Map;

public class StartupGridAdapter extends MyBaseAdapter<Map<String, Object>> {

    /**
     * layoutinflater
     */
    private LayoutInflater inflater;

    /**
     * @param context
     */
    public StartupGridAdapter(Context context) {
        super(context);
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param paramList 参数对象列表
     */
    public StartupGridAdapter(Context context,
            List<Map<String, Object>> paramList) {
        super(context);
        this.inflater = LayoutInflater.from(context);  
        this.items = paramList;
    }

    /**
     * 获取视图
     * 
     * @param position 位置
     * @param convertView 视图
     * @param parent 视图
     * @return 返回视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not used, so cells are never
        // recycled.
        View rowView = inflater.inflate(R.layout.debuge_griedview_item, null);
        View view = rowView.findViewById(R.id.image);
        // The "image" entry must hold an Integer resource id. A missing entry fails when it is
        // unboxed, and any other type fails the cast.
        view.setBackgroundResource((Integer) items.get(position).get("image"));
        TextView tv = (TextView) rowView.findViewById(R.id.text);
        // The "text" entry is cast to CharSequence, so it must hold a String or another
        // CharSequence.
        tv.setText((CharSequence) items.get(position).get("text"));

        return rowView;
    }
}
