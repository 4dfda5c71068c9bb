/*
 * Builds a SwipeMenuCreator whose create call adds one delete item to each swipe menu it is given.
 * The item uses a selector drawable for its background, a 14-size white title taken from string
 * resources, and a fixed width. The context passed in is captured by the returned creator and used
 * for the item, the width conversion and the title.
 */
package com.huawei.idcservice.ui.view.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.huawei.idcservice.R;

public class MenuCreatorTool {
    public static SwipeMenuCreator getSwipeMenuCreator(final Context context) {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(R.drawable.swipe_delete_bg_selector);
                // 80 dp is converted to pixels with the screen density, for example 80 px at
                // density 1.0 and 240 px at density 3.0; the int cast drops any fraction.
                deleteItem.setWidth((int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics()));
                deleteItem.setTitle(context.getString(R.string.fm800_delete));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
    }
}
