/*
 * Lists micromodule equipment as an icon and a scrolling name per row, recycling rows through a
 * ViewHolder kept in the view tag. Icons come from a shared ImageCache keyed by a relative path
 * built from each item's small image name. When the cache returns null, the row shows a default
 * drawable. The cache size is taken from the device memory class when the adapter is constructed.
 */
package com.huawei.idcservice.ui.adapter.fm800;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.AbstractEquipment;
import com.huawei.idcservice.ui.adapter.BaseLvAdapter;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.ui.view.MarqueeTextView;
import com.huawei.idcservice.util.ImageCache;

import java.io.File;
import java.util.List;

public class MicromoduleDeviceAdapter extends BaseLvAdapter<AbstractEquipment> {
    /**
     * Relative directory prepended to each equipment's small image name to form the cache key. For
     * example, a name "ups.png" becomes fm800/images/ups.png with "/" as the separator.
     */
    private static final String imageDirPrefix = "fm800" + File.separator + "images" + File.separator;

    private ImageCache imageCache;

    private Context appContext;

    public MicromoduleDeviceAdapter(Context context, List<AbstractEquipment> objects) {
        super(context, objects);
        appContext = context;
        // "activity" is the ACTIVITY_SERVICE name; getMemoryClass reports the per-app heap limit
        // in megabytes, so 256 gives a cacheSize of 32.
        int cacheSize = ((ActivityManager) context.getSystemService("activity")).getMemoryClass() / 8;
        imageCache = ImageCache.getInstance(MyApplication.getInstance(), cacheSize);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder viewHolder;
        if (itemView == null) {
            itemView = LayoutInflater.from(appContext)
                .inflate(R.layout.item_fm800_micromodule_device_list,  parent, false);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        AbstractEquipment abstractEquipment = items.get(position);
        String imgPath = imageDirPrefix + abstractEquipment.getSmallImageName();
        Bitmap bitmap = imageCache.getBitmap(imgPath);
        String name = abstractEquipment.getName();
        // A null bitmap, whether from a missing file or a cache miss, falls back to the alarm_ups
        // drawable, so a recycled row never keeps another item's icon.
        if (bitmap == null) {
            viewHolder.iconView.setImageResource(R.drawable.alarm_ups);
        } else {
            viewHolder.iconView.setImageBitmap(bitmap);
        }

        // Stores the bound equipment on the icon view, so code holding only the view can recover
        // the item it shows.
        viewHolder.iconView.setTag(abstractEquipment);
        viewHolder.nameView.setText(name);
        return itemView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        private ImageView iconView;
        private MarqueeTextView nameView;

        public ViewHolder(View itemView) {
            iconView = itemView.findViewById(R.id.iv);
            nameView = itemView.findViewById(R.id.tv);
        }
    }
}
