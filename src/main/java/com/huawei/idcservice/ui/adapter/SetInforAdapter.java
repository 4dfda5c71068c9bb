/*
 * Shows a list of photos, decoding each image from the file path in a PhotoInfo into a Bitmap when
 * its row is drawn. loadBitmap turns the path into a content URI through MyProvider and reads it
 * through the MediaStore, and getView puts the result into a center-cropped ImageView.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SetInforAdapter extends BaseAdapter {

    private Context context;
    private List<PhotoInfo> photos;
    private LayoutInflater inflater;

    public SetInforAdapter(Context context, List<PhotoInfo> photos) {
        this.context = context;
        this.photos = photos;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Decodes on every call with no cache, so a row that scrolls back into view reads the file
     * again. On IOException the message is logged and null is returned, which leaves the ImageView
     * empty.
     */
    private Bitmap loadBitmap(String strPath) {
        File file = new File(strPath);

        Uri outputFileUri = MyProvider.getUri(context, file);
        Bitmap cameraBmp = null;
        try {
            cameraBmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), outputFileUri);
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }
        return cameraBmp;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows, so getView is never asked for a row.
        return photos != null && photos.size() > 0 ? photos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.set_infor_photo_list_item, null);

            holder.photoImage = (ImageView) convertView.findViewById(R.id.set_infor_photo_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only getPhotoOne is shown, and the bitmap is replaced on every bind, so a recycled row
        // does not keep another photo.
        holder.photoImage.setImageBitmap(loadBitmap(photos.get(position).getPhotoOne()));

        holder.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return convertView;
    }

    static class ViewHolder {

        public ImageView photoImage;
    }
}
