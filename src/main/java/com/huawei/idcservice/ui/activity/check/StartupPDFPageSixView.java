/*
 * Shows page six of the startup PDF report as a grid of six labelled items, each drawn as a pair
 * of disabled checkboxes. A caller passes one Boolean per label to setValue, which rebuilds the
 * itemData list of name and istrue maps in place. The adapter created in onFinishInflate holds
 * that same list, so its rows are built from whatever setValue last put there. The XML constructor
 * inflates the layout and finds the grid that onFinishInflate then binds.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StartupPDFPageSixView extends LinearLayout {

    /**
     * 报告中显示的对应项
     */
    private String[] itemLabels = new String[]{getResources().getString(R.string.plzt),
            getResources().getString(R.string.plqh), getResources().getString(R.string.sdnbzt)
            , getResources().getString(R.string.dcjycs), getResources().getString(R.string.dcnbzt)
            , getResources().getString(R.string.epocs)};

    private Context context;
    private GridView gridView;
    /**
     * Shared by reference with MyAdapter; setValue clears and refills this same list instead of
     * replacing it, which keeps the adapter pointed at current data.
     */
    private List<HashMap<String, Object>> itemData = new ArrayList<HashMap<String, Object>>();
    /**
     * Replaced by setValue's argument; the grid reads itemData, not this list.
     */
    public List<Boolean> value = new ArrayList<Boolean>();


    /**
     * CheckBox布局样式设置
     */
    private void styleCheckBox(CheckBox box) {
        // Disabled so the report boxes show a state but cannot be toggled; the selector drawable
        // becomes the visual in place of the removed button drawable.
        box.setEnabled(false);
        box.setButtonDrawable(null);// 去掉前面的对钩
        box.setBackgroundResource(R.drawable.startup_pdf_checkbox_selector);
    }

    public StartupPDFPageSixView(Context context) {
        super(context);
    }

    public StartupPDFPageSixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.startup_pdf_pagesix, this);
        gridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML constructor has stored context and found gridView; the adapter starts
        // with whatever itemData holds, which is empty until setValue is called.
        MyAdapter adapter = new MyAdapter(context, itemData);
        gridView.setAdapter(adapter);
    }

    /**
     * Reads value.get(i) for each of the six labels, so value needs at least six entries or get
     * throws IndexOutOfBoundsException, and entries past the sixth are ignored; for example true
     * then false makes row one check select and row two check unselect.
     */
    public void setValue(List<Boolean> value) {
        this.value = value;
        itemData.clear();
        for (int i = 0; i < itemLabels.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", itemLabels[i]);
            map.put("istrue", value.get(i));
            itemData.add(map);
        }
    }

    /**
     * Adapter over the list of maps: each row shows the map's name and turns its istrue value into
     * a checked state on one of two checkboxes.
     */
    private class MyAdapter extends BaseAdapter {

        private List<HashMap<String, Object>> items;
        private Context context;

        public MyAdapter(Context context, List<HashMap<String, Object>> items) {
            this.context = context;
            this.items = items;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated and styled only when no recycled view is passed in; otherwise the
            // ViewHolder stored in the recycled view's tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.startup_pdf_sbgnitem, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.mCheckSysYesTv = (TextView) convertView.findViewById(R.id.tv_check_sys_yes);
                holder.mCheckSysNoTv = (TextView) convertView.findViewById(R.id.tv_check_sys_no);
                // Sizes of 9 use setTextSize's default unit, scaled pixels.
                holder.name.setTextSize(9);
                holder.mCheckSysYesTv.setTextSize(9);
                holder.mCheckSysNoTv.setTextSize(9);

                holder.select = (CheckBox) convertView.findViewById(R.id.select);
                holder.unselect = (CheckBox) convertView.findViewById(R.id.unselect);
                
                styleCheckBox(holder.select);
                styleCheckBox(holder.unselect); 
                convertView.setTag(holder);               
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.name.setText(items.get(position).get("name").toString());
            // With istrue null neither box is set here, so a reused row view keeps whatever checks
            // it last showed.
            if (items.get(position).get("istrue") != null) {
                if ((Boolean) items.get(position).get("istrue")) {
                    holder.select.setChecked(true);
                    holder.unselect.setChecked(false);

                } else if (!(Boolean) items.get(position).get("istrue")) {
                    holder.select.setChecked(false);
                    holder.unselect.setChecked(true);

                }
            }
            return convertView;
        }

        /**
         * Caches the row's views found once at inflation; the two check-sys text views are only
         * resized here and never given text.
         */
        class ViewHolder {
            public CheckBox select;
            public CheckBox unselect;
            public TextView name;
            public TextView mCheckSysYesTv;
            public TextView mCheckSysNoTv;
        }

    }
}
