/*
 * A generic ListView adapter base. It keeps a context, its resources, an inflater and the item
 * list, answers count, item and id from that list, and leaves getView to subclasses. Item ids are
 * simply positions.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLvAdapter<T> extends BaseAdapter {

    protected Context context = null;
    protected ListView listView = null;

    protected Resources resources = null;
    protected LayoutInflater inflater = null;
    public List<T> items = new ArrayList<T>();

    public BaseLvAdapter(Context context, List<T> list) {
        // With no ListView, inflateView(int) inflates with a null parent, so the root element's
        // layout parameters are not applied.
        this(context, list, null);
    }

    public BaseLvAdapter(Context context, List<T> items, ListView listView) {
        this.context = context;
        // The list is kept by reference and must not be null, since getCount reads its size.
        this.items = items;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
    }

    /**
     * View inflateView(@LayoutRes int res, ViewGroup root)
     * 
     * @param res 适用于{@link #getView(int, View, ViewGroup)}
     * @param root 布局参数所用的父容器，不添加到其中
     */
    public View inflateView(@LayoutRes int res, ViewGroup root) {
        // attachToRoot is false, so the new view comes back unattached and the list can add it
        // itself.
        return inflater.inflate(res, root, false);
    }

    public View inflateView(@LayoutRes int res) {
        return inflater.inflate(res, listView, false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list is reordered.
        return position;
    }

}
