/*
 * Lists scan-setting strings as numbered, reorderable steps. Each row shows its 1-based number and
 * its string. The up arrow is grey on the first row and the down arrow is grey on the last, and
 * the row at selectedPosition is coloured green. Edit, up, down, delete and a tap on the row body
 * each call the matching IbatCallback method with the row's position. The adapter never changes
 * the list itself, so a change shows only after the shared list is altered and the view is
 * refreshed.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;

import java.util.List;

/**
 * 扫码设置列表适配器
 */

public class IbatScanAdapter extends BaseAdapter
{

    /**
     * The caller's list is held by reference, not copied, so changes the caller makes show on the
     * next refresh.
     */
    private List<String> items;

    /**
     * Defaults to 0, so the first row is highlighted until setSelectedPosition is called; a value
     * outside the list highlights no row.
     */
    private int selectedPosition;

    Context context;

    private IbatCallback callback;


    public IbatScanAdapter(Context context, List<String> taskList,
        IbatCallback activity)
    {
        this.items = taskList;
        this.context = context;
        this.callback = activity;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        CommViewHolder holder;
        View view = convertView;
        if (view == null)
        {
            LayoutInflater layoutInflater =
                LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.ibat_adapter_item, null);
            holder = new CommViewHolder(view);
            view.setTag(holder);
        }
        else
        {
            holder = (CommViewHolder) view.getTag();
        }

        // The number, the text and the down arrow are set only when the list has items.
        if (items != null && items.size() > 0)
        {
            // 列表的左侧步骤
            holder.title.setText(position + 1 + "");
            holder.subtitle.setText(items.get(position).toString());
            // Example with three items: positions 0, 1 and 2 show numbers 1, 2 and 3, and only
            // position 2 (size - 1) gets the grey down arrow.
            if (position == (items.size() - 1))
            {
                holder.downButton.setImageResource(R.drawable.ibat_image_gray_down);
            }
            else
            {
                holder.downButton.setImageResource(R.drawable.ibat_image_down);
            }
        }
        // This check sits outside the emptiness test and runs for every row. Grey arrows keep
        // their click listeners, so up on the first row and down on the last still reach the
        // callback.
        if (position == 0)
        {
            holder.upButton.setImageResource(R.drawable.ibat_image_gray_up);
        }
        else
        {
            holder.upButton.setImageResource(R.drawable.ibat_image_up);
        }

        // Both branches set a colour so a recycled view never carries an old highlight into a new
        // row.
        if (position == selectedPosition)
        {
            holder.subtitle.setTextColor(Color.parseColor("#16cd13"));
        }
        else
        {
            holder.subtitle.setTextColor(Color.parseColor("#666666"));
        }

        // 编辑
        holder.editButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Listeners are recreated on every bind so each one captures the current position
                // rather than the row the view was first built for.
                callback.ibatItemEdit(position);
            }
        });

        //上移
        holder.upButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.ibatItemUp(position);
            }
        });

        //下移
        holder.downButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.ibatItemDown(position);
            }
        });

        //删除
        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.ibatItemDetele(position);
            }
        });

        //插入
        holder.contentLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap anywhere on the row body calls ibatItemInsert rather than changing the
                // selection.
                callback.ibatItemInsert(position);
            }
        });

        return view;
    }

    public static class CommViewHolder
    {

        public TextView title;

        public TextView subtitle;

        public ImageView deleteButton;

        public ImageView editButton;

        public ImageView upButton;

        public ImageView downButton;

        public RelativeLayout contentLayout;

        public CommViewHolder(View view)
        {
            title = (TextView) view.findViewById(R.id.ibat_item_text1);
            subtitle = (TextView) view.findViewById(R.id.ibat_item_text2);
            deleteButton = (ImageView) view.findViewById(R.id.ibat_item_deleted);
            editButton = (ImageView) view.findViewById(R.id.ibat_item_edit);
            upButton = (ImageView) view.findViewById(R.id.ibat_item_up);
            downButton = (ImageView) view.findViewById(R.id.ibat_item_down);
            LinearLayout ibat_rightImage = (LinearLayout) view.findViewById(R.id.ibat_item_rightimage);
            contentLayout = (RelativeLayout) view.findViewById(R.id.ibat_item_relat);
        }
    }

    /**
     * Only stores the index and does not refresh the list, so the new highlight shows the next
     * time getView binds that row.
     */
    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }

    public interface IbatCallback
    {
        void ibatItemEdit(int position);

        void ibatItemUp(int position);

        void ibatItemDown(int position);

        void ibatItemDetele(int position);

        void ibatItemInsert(int position);
    }
}
