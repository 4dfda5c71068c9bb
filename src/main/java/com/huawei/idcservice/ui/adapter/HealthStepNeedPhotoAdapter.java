/*
 * Shows HealthPhotoInfo items as rows of two photos decoded from file paths. Taps and long presses
 * on each photo go to a callback, chosen by view id. The callback is the context itself when that
 * context implements HealthPhotoCallback; this constructor sets no item list. Each bind also saves
 * the item through HealthPhotoInfoDao.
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
import com.huawei.idcservice.dao.HealthPhotoInfoDao;
import com.huawei.idcservice.domain.HealthPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

/**
 * 
 * 健康管理-巡检项照片结果适配器
 * 
 *
 */
public class HealthStepNeedPhotoAdapter extends MyBaseAdapter<HealthPhotoInfo> implements OnClickListener,
		OnLongClickListener
{
	private LayoutInflater inflater;
	


	/**
	 * 
	 * 自定义接口，用于回调按钮点击事件
	 */
	public interface HealthPhotoCallback
	{
		/**
		 * 长点击事件
		 */
		public void longClickHealthDeletePhotoOne(View v);

		/**
		 * 长点击事件
		 */
		public void longClickHealthDeletePhotoTwo(View v);

		/**
		 * 点击第二张照片
		 */
		public void clickHealthPhotoTwo(View v);

		/**
		 * 点击第一张照片
		 */
		public void clickHealthPhotoOne(View v);
	}

	/**
	 * Set only when the constructing context implements HealthPhotoCallback.
	 */
	private HealthPhotoCallback callback;

	public HealthStepNeedPhotoAdapter(Context ctx)
	{
		super(ctx);
		inflater = LayoutInflater.from(ctx);
		if (ctx instanceof HealthPhotoCallback)
		{
			callback = (HealthPhotoCallback) ctx;
		}
	}

	/**
	 * Views found once per inflated row and kept on the row's tag.
	 */
	static class ViewHolder
	{
		public LinearLayout container;
		public ImageView photoOne;
		public ImageView photoTwo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.survey_photo_item, null);
			holder.photoOne = (ImageView) convertView.findViewById(R.id.surveystep_photo1);
			holder.photoTwo = (ImageView) convertView.findViewById(R.id.surveystep_photo2);
			holder.container = (LinearLayout) convertView.findViewById(R.id.survey_photo_item);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Position tags let the callback find the item. They and the listeners are reset on each
		// bind because rows are recycled.
		holder.photoOne.setTag(position);
		holder.photoOne.setOnClickListener(this);
		holder.photoOne.setOnLongClickListener(this);
		holder.photoTwo.setTag(position);
		holder.photoTwo.setOnClickListener(this);
		holder.photoTwo.setOnLongClickListener(this);
		holder.container.setTag(position);
		holder.container.setOnLongClickListener(this);

		// A path that cannot be decoded gives null, which clears the image instead of leaving the
		// previous row's photo.
		Bitmap bm = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
		holder.photoOne.setImageBitmap(bm);

		bm = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
		holder.photoTwo.setImageBitmap(bm);

		// Writes the item on every bind, so scrolling a row back into view saves it again.
		HealthPhotoInfoDao photoInfoDao = new HealthPhotoInfoDao(context);
		photoInfoDao.saveInfo(items.get(position));

		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		// Ids other than the two photos are ignored.
		switch (v.getId())
		{
		case R.id.surveystep_photo1:
			callback.clickHealthPhotoOne(v);
			break;
		case R.id.surveystep_photo2:
			callback.clickHealthPhotoTwo(v);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onLongClick(View v)
	{
		// The two photo ids call back, while container long presses reach the default branch. True
		// is returned in every case, so the press is always consumed.
		switch (v.getId())
		{
		case R.id.surveystep_photo1:
			callback.longClickHealthDeletePhotoOne(v);
			break;
		case R.id.surveystep_photo2:
			callback.longClickHealthDeletePhotoTwo(v);
			break;
		default:
			break;
		}
		return true;
	}

}
