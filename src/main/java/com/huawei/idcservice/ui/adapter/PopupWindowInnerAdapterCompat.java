/*
 * Lists device types in a pop-up and shows each enum constant's name after kW formatting, with a
 * separator line under every row except the last. formatDeviceName is static, and the task list
 * adapter also uses it for device strings. When items is null or empty, getView skips both the
 * separator and the text updates.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class PopupWindowInnerAdapterCompat extends MyBaseAdapter<GlobalEnum.DeviceType> {

    public PopupWindowInnerAdapterCompat(Context context, List<GlobalEnum.DeviceType> list) {
        super(context);
        this.context = context;
        this.items = list;
    }

    /**
     * Rewrites each two-letter k/K plus w/W pair as "kW", then expands "3032" into "30kW32kW".
     * Example: "UPS10kw" becomes "UPS10kW", and "UPS3032" becomes "UPS30kW32kW".
     */
    public static String formatDeviceName(String str) {

        String b = str.replaceAll("[k|K][w|W]","kW");
        return b.replace("3032", "30kW32kW");
    }

    /**
     * Treats null the same as an empty list.
     */
    private <E> boolean isListEmpty(List<E> list) {
        return (null == list) || (list.isEmpty());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. 定义ViewHolder内部类
        ViewHolder viewHolder = null;
        
        LayoutInflater inflater = LayoutInflater.from(context);
        
        // 2. 检查convertView是否已经被重用，没有重用就创建inflate布局文件
        if (null == convertView) {
            // 布局文件填充成View对象
            // 问题：重复的填充大量的View对象，并且要频繁地使用findViewById()方法去查找每一个项目布局的元素
            convertView = inflater.inflate(
                    R.layout.popupwindow_list_item, null);
            
            //创建ViewHolder类对象
            viewHolder = new ViewHolder();
            viewHolder.textView =
                    (TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.lineView =
                    convertView.findViewById(R.id.line_view);
            
            convertView.setTag(viewHolder);// 将Holder存储到convertView中
        } else {
            // 将convertView中的Holder取出，沿用之前已经findViewById的数据，不用再接着findView了
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        // The isListEmpty guard keeps items.size() and items.get from being called on a null list.
        if(!isListEmpty(items) && (position == items.size() - 1)){
            viewHolder.lineView.setVisibility(View.GONE);
        }

        if (!isListEmpty(items)) {
            // name() gives the enum constant's declared name, which is then formatted as above.
            String str = items.get(position).name();
            viewHolder.textView.setText(formatDeviceName(str));
        }

        return convertView;
    }
    
    // 设置内部类，提升效率
    static class ViewHolder {

        /*
         * 文本
         */
        public TextView textView = null;
        
        /*
         * 白线
         */
        public View lineView = null;
        
    }
}
