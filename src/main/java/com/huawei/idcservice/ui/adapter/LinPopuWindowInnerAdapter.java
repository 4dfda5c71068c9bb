/*
 * Binds PopuwindowInfo items to rows that show a name, optional add and delete icons, and a
 * divider. getIsAddOrDeleteInstance decides which icons appear, and the divider is hidden on the
 * last row. Taps on the add icon, the delete icon and the name are forwarded with the row position
 * to the PopuWindowHealthPatrolClickListener given to the constructor. Each forward is skipped
 * while that listener is null.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.PopuwindowInfo;
import com.huawei.idcservice.intf.PopuWindowHealthPatrolClickListener;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class LinPopuWindowInnerAdapter extends MyBaseAdapter<PopuwindowInfo>

{
    private PopuWindowHealthPatrolClickListener listener;

    public LinPopuWindowInnerAdapter(Context context, List<PopuwindowInfo> selds, PopuWindowHealthPatrolClickListener listener)
    {
        super(context);
        this.context = context;
        // The caller's list is kept by reference, not copied.
        this.items = selds;
        this.listener = listener;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.linpopupwindow_list_item,
                    null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.addImage = (ImageView) convertView.findViewById(R.id.add_img);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_img);
            holder.divider = convertView.findViewById(R.id.line_view);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // With three items only position 2 hides its divider; the else branch restores it when a
        // recycled view moves to another row.
        if (position == getCount() - 1)
        {
            holder.divider.setVisibility(View.GONE);
        }
        else
        {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(items.get(position).getName());

        int type = items.get(position).getIsAddOrDeleteInstance();
        // Type 1 shows only delete, 2 or more shows both add and delete, and 0 or any negative
        // value shows neither.
        if (type == 1)
        {
            holder.addImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.VISIBLE);
        }
        else if (type >= 2)
        {
            holder.addImage.setVisibility(View.VISIBLE);
            holder.deleteImage.setVisibility(View.VISIBLE);

        }else
        {
            holder.addImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
        }

        //增加实例
        holder.addImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener == null)
                {
                    // With no listener the tap simply does nothing.
                    return;
                }
                // position comes from the current bind, so a recycled view reports the row it now
                // shows.
                listener.addItemClick(position);
            }
        });

        //删除实例
        holder.deleteImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener == null)
                {
                    return;
                }
                listener.deleteItemClick(position);
            }
        });

        //item点击进入子页面
        holder.nameText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(listener == null)
                {
                    return;
                }
                // Only the name view carries this listener, so taps elsewhere on the row don't
                // reach onItemClick.
                listener.onItemClick(position);
            }
        });

        return convertView;
    }

    static class ViewHolder
    {
        public TextView nameText;
        public ImageView addImage;
        public ImageView deleteImage;
        public View divider;

    }
}
