/*
 * Shows rows of two photos each, decoding them from the file paths held in HealthCounterPhotoInfo.
 * Taps and long presses on either photo go to a callback, chosen by view id. The row position is
 * stored as each view's tag so the callback can find the item. Binding a row also saves its item
 * through HealthCounterPhotoInfoDao, so every bind writes to storage.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.HealthCounterPhotoInfoDao;
import com.huawei.idcservice.domain.HealthCounterPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class HealthCounterNeedPhotoAdapter extends MyBaseAdapter<HealthCounterPhotoInfo> implements OnClickListener,
		OnLongClickListener
{

	private LayoutInflater inflater;

	/**
	 * Holds the views found on first inflation and is kept on the row's tag for reuse.
	 */
	static class ViewHolder
	{
		public ImageView photoOne;
		public ImageView photoTwo;
		public LinearLayout container;
	}

	/**
	 * 
	 * 自定义接口，用于回调按钮点击事件
	 */
	public interface HealthPhotoCounterCallback
	{
		public void longClickHealthDeletePhotoTwo(View v);

		public void longClickHealthDeletePhotoOne(View v);

		public void clickHealthPhotoTwo(View v);

		public void clickHealthPhotoOne(View v);
	}

	/**
	 * Receiver of the photo clicks, set only by the three-argument constructor.
	 */
	private HealthPhotoCounterCallback callback;

	public HealthCounterNeedPhotoAdapter(Context ctx)
	{
		super(ctx);
	}

	public HealthCounterNeedPhotoAdapter(Context ctx, List<HealthCounterPhotoInfo> items,
			HealthPhotoCounterCallback callback)
	{
		super(ctx);
		this.items = items;
		this.callback = callback;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.survey_photo_item, null);
			holder.container = (LinearLayout) convertView.findViewById(R.id.survey_photo_item);
			holder.photoOne = (ImageView) convertView.findViewById(R.id.surveystep_photo1);
			holder.photoTwo = (ImageView) convertView.findViewById(R.id.surveystep_photo2);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners and tags are set on every bind because a recycled row still carries the
		// position of the row it last showed.
		holder.photoOne.setOnClickListener(this);
		holder.photoTwo.setOnClickListener(this);
		holder.photoOne.setOnLongClickListener(this);
		holder.photoTwo.setOnLongClickListener(this);
		holder.container.setOnLongClickListener(this);
		holder.photoOne.setTag(position);
        holder.container.setTag(position);
		holder.photoTwo.setTag(position);

		// decodeFile returns null when the path cannot be read or decoded, and
		// setImageBitmap(null) clears the view, so a recycled row does not keep an old photo.
		Bitmap bm = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
		holder.photoTwo.setImageBitmap(bm);

		bm = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
		holder.photoOne.setImageBitmap(bm);

		// A new DAO is created on each bind, and the current item is saved every time the row is
		// shown.
		HealthCounterPhotoInfoDao dao = new HealthCounterPhotoInfoDao(context);
		dao.saveInfo(items.get(position));

		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.surveystep_photo2:
			callback.clickHealthPhotoTwo(v);
			break;
		case R.id.surveystep_photo1:
			callback.clickHealthPhotoOne(v);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onLongClick(View v)
	{
		// The container is registered for long presses too, but its id falls to the default
		// branch. Returning true still consumes the press for the container and for both photos.
		switch (v.getId())
		{
		case R.id.surveystep_photo2:
			callback.longClickHealthDeletePhotoTwo(v);
			break;
		case R.id.surveystep_photo1:
			callback.longClickHealthDeletePhotoOne(v);
			break;
		default:
			break;
		}
		return true;
	}

}
