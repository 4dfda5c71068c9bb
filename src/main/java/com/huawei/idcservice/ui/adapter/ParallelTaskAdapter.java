/*
 * Shows each ParallelTaskItem as a row with its name and status text, reusing rows through a
 * ViewHolder kept in the view tag. The constructor sets no items, and getCount reads items
 * directly, so the list must be filled before the view asks for a count.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.check.ParallelTaskItem;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

public class ParallelTaskAdapter extends MyBaseAdapter<ParallelTaskItem>{
    private LayoutInflater inflater;
    
    public ParallelTaskAdapter(Context context){
        super(context);
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // Reads items with no null check, so the count is only valid once items has been set.
        return items.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. 定义ViewHolder内部类
        ViewHolder viewHolder = null;

        // 2. 检查convertView是否已经被重用，没有重用就创建inflate布局文件
        if (null == convertView) {
            // 布局文件填充成View对象
            // 问题：重复的填充大量的View对象，并且要频繁地使用findViewById()方法去查找每一个项目布局的元素
            convertView = inflater.inflate(
                    R.layout.parallel_task_item, null);

            //创建ViewHolder类对象
            viewHolder = new ViewHolder();
            viewHolder.textView =
                    (TextView)convertView.findViewById(R.id.tv_text);
            viewHolder.statusView =
                    (TextView)convertView.findViewById(R.id.tv_status);
            
            convertView.setTag(viewHolder);// 将Holder存储到convertView中
        } else {
            // 将convertView中的Holder取出，沿用之前已经findViewById的数据，不用再接着findView了
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        // Both texts are set on every bind, so a recycled row never keeps the previous item's name
        // or status.
        viewHolder.textView.setText(items.get(position).getParallelTaskName());
        viewHolder.statusView.setText(items.get(position).getStatus());
        
        return convertView;
    }
    
    @Override
    public ParallelTaskItem getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }
    
    static class ViewHolder{
        private TextView textView = null;
        private TextView statusView = null;
    }
}
