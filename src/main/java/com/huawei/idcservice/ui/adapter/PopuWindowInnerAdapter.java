/*
 * Lists plain strings in a pop-up, one text row each, with a separator line under every row except
 * the last. Rows are recycled through a ViewHolder in the view tag, and each getView call gets a
 * new inflater from context.
 */
package com.huawei.idcservice.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

public class PopuWindowInnerAdapter extends MyBaseAdapter<String> {
    
    /**
     * Passes a null context to the base class. getView inflates rows from context, so a usable
     * context must be in place before any rows are drawn.
     */
    protected PopuWindowInnerAdapter(){
        super(null);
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
        
        // Only the last row's separator is hidden. With three items, position 2 hides its line.
        if(position == items.size() - 1){
            viewHolder.lineView.setVisibility(View.GONE);
        }
           
        viewHolder.textView.setText(items.get(position));
        
        return convertView;
    }
    
    // 设置内部类，提升效率
    static class ViewHolder {
        
        /**
         * 文本
         */
        public TextView textView = null;
        
        /*
         * 白线
         */
        public View lineView = null;
        
    }
}
