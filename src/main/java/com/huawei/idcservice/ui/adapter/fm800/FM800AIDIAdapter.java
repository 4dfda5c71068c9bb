/*
 * Shows one setting row per list entry, where each Integer entry is an index into the string array
 * array_aidi held in options. Tapping a row's frame opens a popup through FM800Fragment that lists
 * all options. Picking one writes the chosen index back into items and updates the text. The left
 * icon reports the row position to the SubmitCallback.
 */
package com.huawei.idcservice.ui.adapter.fm800;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.activity.fm800.CommonPopupWindow;
import com.huawei.idcservice.ui.adapter.BaseLvAdapter;
import com.huawei.idcservice.ui.fragment.fm800.FM800Fragment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FM800AIDIAdapter extends BaseLvAdapter<Integer> {
    private final FM800Fragment fragment;
    final String[] options;
    private SubmitCallback submitCallback;

    public FM800AIDIAdapter(Context context, FM800Fragment fragment, List<Integer> options) {
        super(context, options);
        this.fragment = fragment;
        // The constructor's options list becomes items, and this field holds the captions, so
        // every entry must be a valid index into this array.
        this.options = resources.getStringArray(R.array.array_aidi);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call; convertView is not reused.
        View view = inflateView(R.layout.item_fm800_aidi, parent);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        ImageView imageView = view.findViewById(R.id.iv_icon);
        FrameLayout frameLayout = view.findViewById(R.id.fl);
        ImageView ivLeft = view.findViewById(R.id.iv_left);
        String aidi = resources.getString(R.string.aidi);
        String setting = resources.getString(R.string.setting);
        // Position 0 yields the aidi string, then "_1", then the setting string with no separator.
        // Locale.ENGLISH keeps the digits in ASCII.
        tvTitle.setText(String.format(Locale.ENGLISH, "%1$s_%2$d%3$s", aidi, position + 1, setting));
        tvContent.setText(options[items.get(position)]);
        frameLayout.setOnClickListener((v) -> {
            imageView.setImageResource(R.drawable.fm800_arrow_up);
            fragment.showPopupWindow(frameLayout, Arrays.asList(options), new CommonPopupWindow.Callback() {
                @Override
                public void onDismiss() {
                    imageView.setImageResource(R.drawable.fm800_arrow_down);
                }

                @Override
                public void onItemClick(View view, int optionPosition) {
                    // The selection is stored in items, so it survives re-binding and is the value
                    // present when the row is later submitted.
                    items.set(position, optionPosition);
                    String text = options[items.get(position)];
                    tvContent.setText(text);
                }
            });
        });
        // submit
        ivLeft.setOnClickListener((v) -> {
            // The receiver gets only the row position, not the selected value.
            if (null != submitCallback) {
                submitCallback.onSubmit(position);
            }
        });

        return view;
    }

    public void setSubmitCallback(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    public interface SubmitCallback {
        void onSubmit(int position);
    }
}
