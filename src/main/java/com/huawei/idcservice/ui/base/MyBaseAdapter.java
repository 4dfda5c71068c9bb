/*
 * Base list adapter backed by a List. Count and item lookup treat a null list as empty, and
 * setItems swaps the list and refreshes attached views.
 */
package com.huawei.idcservice.ui.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 有通用的getCount(),getItem(int index)的基类，使用List<T>保存数据
 *
 * @param <T> 具体业务数据类
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected List<T> items = null;

    protected Context context = null;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public MyBaseAdapter(Context context) {
        this.context = context;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        if ((items != null) && (position < items.size())) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * 设置子项目
     *
     * @param item 子项目
     */
    public void setItems(List<T> item) {
        // Keeps the reference it is given; notifyDataSetChanged makes attached lists redraw from
        // it.
        this.items = item;

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

}
