/*
 * Lists files and folders for a file browser, showing each entry's name next to a folder or file
 * icon. Entries named "@1" and "@2" are shown as "/" and ".." with a folder icon. Every other
 * entry is first resolved to its canonical path, and the name and type of the resolved file are
 * shown. A null list is replaced by an empty one, so the count is then zero.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理适配器
 */
public class FileManageAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;

    /**
     * Never null after construction, because setFileList substitutes an empty list.
     */
    private List<File> files = null;

    static class ViewHolder {
        private TextView nameText = null;

        private ImageView iconImage = null;
    }

    /**
     * FileManageAdapter 构造器
     *
     * @param context context
     * @param files   List<File> 文件集合
     */
    public FileManageAdapter(Context context, List<File> files) {
        inflater = LayoutInflater.from(context);
        setFileList(files);
    }

    private void setFileList(List<File> files) {
        if (null != files) {
            this.files = files;
        } else {
            this.files = new ArrayList<File>();
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            // Inflated with no parent, so layout parameters on the item's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.file_manage_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // These names are checked before any file system access, so the two entries need not exist
        // on disk.
        if (files.get(position).getName().equals("@1")) {
            viewHolder.nameText.setText("/");
            viewHolder.iconImage.setBackgroundResource(R.drawable.filemanage_folder);
        } else if (files.get(position).getName().equals("@2")) {
            viewHolder.nameText.setText("..");
            viewHolder.iconImage.setBackgroundResource(R.drawable.filemanage_folder);
        } else {
            try {
                // Canonical resolution removes "." and ".." segments; for "/sdcard/a/../b" the row
                // shows "b".
                File file = new File(files.get(position).getCanonicalPath().toString());
                viewHolder.nameText.setText(file.getName());
                // A path that is neither a directory nor a regular file gets no new icon, so the
                // row keeps the icon it already had.
                if (file.isDirectory()) {
                    viewHolder.iconImage.setBackgroundResource(R.drawable.filemanage_folder);
                } else if (file.isFile()) {
                    viewHolder.iconImage.setBackgroundResource(R.drawable.filemanage_files);
                }
            } catch (IOException e) {
                ;
            }
        }
        return convertView;
    }
}
