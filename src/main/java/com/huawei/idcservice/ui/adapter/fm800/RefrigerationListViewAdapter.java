/*
 * Renders a list of refrigeration entries. Each row is either a section title (element id 0) or a
 * key/value row whose edits are written back into the entry objects through setValue. getView
 * reuses rows through a ViewHolder, then runs three steps: updateVisibility chooses the layout and
 * focus behaviour, bindHolder fills in the text, and bindListeners attaches handlers. Assignment
 * type 0x10 rows take free text, which is captured on focus change. Assignment type 0x20 rows
 * store a numeric option index as their value; getSelectedOption turns that index into a label,
 * and the option is picked from a popup that the owning fragment shows.
 */
package com.huawei.idcservice.ui.adapter.fm800;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.RefrigerationItem;
import com.huawei.idcservice.ui.activity.fm800.CommonPopupWindow;
import com.huawei.idcservice.ui.adapter.BaseLvAdapter;
import com.huawei.idcservice.ui.fragment.fm800.FM800Fragment;

import java.util.List;
import java.util.Locale;

/**
 * 制冷项列表适配器
 */

public class RefrigerationListViewAdapter extends BaseLvAdapter<RefrigerationItem> {
    /**
     * Owning fragment, used only to display the option popup anchored on a row's frame layout.
     */
    private final FM800Fragment fragment;

    /**
     * 构造方法
     *
     * @param context       上下文
     * @param fragment      fm800碎片
     * @param refrigeration 制冷项列表
     */
    public RefrigerationListViewAdapter(Context context, FM800Fragment fragment, List<RefrigerationItem> refrigeration) {
        super(context, refrigeration);
        this.fragment = fragment;
    }

    private void updateVisibility(ViewHolder viewHolder, RefrigerationItem item) {
        if (item == null) {
            return;
        }

        // Element id 0 marks a title row, so the title is shown and the key/value layout is
        // hidden; any other id does the reverse.
        if (item.getElementId() == 0) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.itemLayout.setVisibility(View.GONE);
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.itemLayout.setVisibility(View.VISIBLE);
        }

        int writeMode = item.getAssignmentType();
        // For 0x20 the value view cannot take focus, so a tap reaches the click listener that
        // opens the popup, and the drop-down icon is shown. For 0x10 the view becomes focusable
        // for typing and the icon is hidden.
        if (writeMode == 0x20) {
            viewHolder.valueView.setFocusable(false);
            viewHolder.valueView.setFocusableInTouchMode(false);
            viewHolder.iconView.setVisibility(View.VISIBLE);
        } else if (writeMode == 0x10) {
            viewHolder.valueView.setFocusable(true);
            viewHolder.valueView.setFocusableInTouchMode(true);
            viewHolder.iconView.setVisibility(View.GONE);
        }
    }

    private void bindItemText(ViewHolder viewHolder, RefrigerationItem item) {
        viewHolder.keyView.setText(item.getKey());
        viewHolder.descriptionView.setText(formatRange(item));
        // Any assignment type other than 0x10 or 0x20 leaves the value text blank.
        String value = "";
        int writeMode = item.getAssignmentType();
        if (writeMode == 0x10) {
            value = item.getValue();
        } else if (writeMode == 0x20) {
            // For example, a value of "2.0" with options [a, b, c] shows "c".
            value = getSelectedOption(item);
        }

        viewHolder.valueView.setText(value);
    }

    private void bindTitle(ViewHolder viewHolder, RefrigerationItem item) {
        viewHolder.titleView.setText(item.getTitle());
    }

    /**
     * Returns without doing anything when the entry has no option list. The icon switches to the
     * up arrow while the popup is open and back to the down arrow on dismiss.
     */
    private void showOptionsPopup(ViewHolder viewHolder, RefrigerationItem item) {
        List<String> options = item.getOptions();
        if (options == null) {
            return;
        }

        viewHolder.iconView.setImageResource(R.drawable.fm800_arrow_up);
        fragment.showPopupWindow(viewHolder.frameLayout, options, new CommonPopupWindow.Callback() {
            @Override
            public void onDismiss() {
                viewHolder.iconView.setImageResource(R.drawable.fm800_arrow_down);
            }

            @Override
            public void onItemClick(View view, int position) {
                // Stores the plain index, for example "1", which getSelectedOption parses back
                // later. The label is updated directly on the view, without notifyDataSetChanged.
                item.setValue(String.valueOf(position));
                String text = getSelectedOption(item);
                viewHolder.valueView.setText(text);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fm800_refrigeration_item, container, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // items and inflater come from the base adapter. Binding runs on every call because a
        // reused row still carries the state and listeners of the entry it showed before.
        RefrigerationItem item = items.get(position);
        updateVisibility(viewHolder, item);
        bindHolder(viewHolder, item);
        bindListeners(viewHolder, item, position);

        return convertView;
    }

    private void bindListeners(ViewHolder viewHolder, RefrigerationItem item, int position) {
        // Title rows get no listeners.
        if (item.getElementId()==0) {
            return;
        }
        // The lambdas capture this snapshot of the assignment type, taken at bind time.
        int writeMode = item.getAssignmentType();
        // setting a listener replaces the one a reused row already had, so the handlers always
        // refer to the entry now bound.
        viewHolder.valueView.setOnClickListener(v -> {
            if (writeMode == 0x20) {
                showOptionsPopup(viewHolder, item);
            }
        });

        // Fires when focus is gained and when it is lost, so the typed text reaches the entry once
        // focus moves away.
        viewHolder.valueView.setOnFocusChangeListener((v, hasFocus) -> {
            if (writeMode == 0x10) {
                String text = viewHolder.valueView.getText().toString();
                item.setValue(text);
            }
        });
    }
    
    private void bindHolder(ViewHolder viewHolder, RefrigerationItem item) {
        if(item.getElementId()==0){
            bindTitle(viewHolder,item);
        }else{
            bindItemText(viewHolder,item);
        }
    }

    /**
     * Builds "unit (min~max)" and drops the placeholder unit "NA". For example, unit "℃" with
     * limits "16" and "30" gives "℃ (16~30)", and unit "NA" with only an upper limit of "100"
     * gives " (~100)". When both limits are null or empty, only the unit is returned, which may be
     * "".
     */
    private String formatRange(RefrigerationItem item) {
        String unit = nullToEmpty(item.getUnit());

        if ("NA".equals(unit)) {
            unit = "";
        }

        String min = nullToEmpty(item.getLowerLimit());
        String max = nullToEmpty(item.getUpperLimit());

        if (isNotEmpty(min) || isNotEmpty(max)) {
            return String.format(
                    Locale.ENGLISH,
                    "%1$s (%2$s~%3$s)",
                    unit,
                    min,
                    max
            );
        } else {
            return unit;
        }
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Parses the value as a double and truncates it, so "1" and "1.9" both select index 1. Returns
     * "" when the index is past the end. Also returns "" when the value is null or not numeric,
     * when the options are null, or when the index is negative, because the catch absorbs the
     * resulting exception.
     */
    private String getSelectedOption(RefrigerationItem item) {
        String str = "";
        List<String> options = item.getOptions();

        try {
            int index = (int) Double.parseDouble(item.getValue());
            if (index < options.size()) {
                str = options.get(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Looks up a row's child views once per inflated row, so reused rows skip repeated
     * findViewById calls.
     */
    private class ViewHolder {
        private TextView titleView;
        private LinearLayout itemLayout;
        private TextView keyView;
        private TextView valueView;
        private TextView descriptionView;
        private ImageView iconView;
        private FrameLayout frameLayout;

        private ViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            itemLayout=(LinearLayout)itemView.findViewById(R.id.ll_item);
            keyView = (TextView) itemView.findViewById(R.id.tv_key);
            valueView = (TextView) itemView.findViewById(R.id.tv_value);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.fl);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
        }
    }
}
