/*
 * Lists photo records. Each row shows two photos decoded from stored paths, a result text and a
 * value text, plus two arrows and three icons. Arrow and icon taps go through onClick, which picks
 * the callback method by view id. Photo taps use their own lambdas, which decode the photo file
 * and only call back when an image is actually there. Every clickable view carries its row
 * position as its tag so the callback can locate the PhotoInfo.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 *   健康管理维保拍照信息适配器
 *
 */
public class HealthNeedPhotoAdapter extends MyBaseAdapter<PhotoInfo> implements OnClickListener
{

	private LayoutInflater inflater;

	/**
	 * Views found once per inflated row and kept on the row's tag.
	 */
	static class ViewHolder
	{
		public ImageView arrowOne;
		public ImageView arrowTwo;
		public ImageView photoOne;
		public ImageView photoTwo;
		public ImageView iconThree;
		public ImageView iconOne;
		public ImageView iconTwo;
		public TextView positionText;
		public TextView resultText;
	}

	/**
	 * 
	 * 自定义接口，用于回调按钮点击事件
	 */
	public interface Callback
	{
		public void clickArrowOne(View v);

		public void clickArrowTwo(View v);

		public void clickPhotoTwo(View v);

		public void clickPhotoOne(View v);

		public void clickIconOne(View v);

		public void clickIconTwo(View v);

		public void clickIconThree(View v);
	}

	/**
	 * Set only by the three-argument constructor.
	 */
	private Callback callback;

	public HealthNeedPhotoAdapter(Context ctx)
	{
		super(ctx);
	}

	public HealthNeedPhotoAdapter(Context ctx, List<PhotoInfo> items, Callback callback)
	{
		super(ctx);
		inflater = LayoutInflater.from(ctx);
		this.items = items;
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.health_needphoto_item, null);

			holder.arrowOne = (ImageView) convertView.findViewById(R.id.photo_arrowone);
			holder.arrowTwo = (ImageView) convertView.findViewById(R.id.photo_arrowtwo);
			holder.photoOne = (ImageView) convertView.findViewById(R.id.health_photo1);
			holder.photoTwo = (ImageView) convertView.findViewById(R.id.health_photo2);
			holder.iconOne = (ImageView) convertView.findViewById(R.id.health_photo_icon1);
			holder.iconTwo = (ImageView) convertView.findViewById(R.id.health_photo_icon2);
			holder.iconThree = (ImageView) convertView.findViewById(R.id.health_photo_icon3);
			holder.positionText = (TextView) convertView.findViewById(R.id.health_position2);
			holder.resultText = (TextView) convertView.findViewById(R.id.health_result2);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags and listeners are rewritten on every bind so that a recycled row reports its new
		// position.
		holder.arrowOne.setTag(position);
		holder.arrowOne.setOnClickListener(this);
		holder.arrowTwo.setTag(position);
		holder.arrowTwo.setOnClickListener(this);
		holder.photoOne.setTag(position);
		final View photoTwoView = holder.photoTwo;
		// The file is decoded again at tap time, so a photo that cannot be decoded when tapped
		// produces no callback. A null or zero-width bitmap ends the lambda early. The lambda
		// captures this bind's position, so a recycled row gets a fresh lambda each time.
		holder.photoOne.setOnClickListener(v -> {
                Bitmap bm =
                    BitmapFactory.decodeFile(items.get(position).getPhotoOne());
                if (bm == null || bm.getWidth() == 0) return;
                callback.clickPhotoOne(photoTwoView);
            });

		holder.photoTwo.setTag(position);
		final View photoTwoImageView = holder.photoTwo;
		// Same tap-time check as the first photo, applied to the second photo's path.
		holder.photoTwo.setOnClickListener(
            v -> {
                Bitmap bm = BitmapFactory
                    .decodeFile(items.get(position)
                                    .getPhotoTwo());
                if (bm == null || bm.getWidth() == 0) return;
                callback.clickPhotoTwo(photoTwoImageView);
            });
		holder.iconOne.setTag(position);
		holder.iconOne.setOnClickListener(this);
		holder.iconTwo.setTag(position);
		holder.iconTwo.setOnClickListener(this);
		holder.iconThree.setTag(position);
		holder.iconThree.setOnClickListener(this);

		// A path that fails to decode gives null, which clears the image rather than leaving the
		// previous row's photo.
		Bitmap bm = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
		holder.photoOne.setImageBitmap(bm);

		bm = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
		holder.photoTwo.setImageBitmap(bm);

		// The result and value texts are set on each bind for the same reuse reason.
		holder.resultText.setText(items.get(position).getResult());
		holder.positionText.setText(items.get(position).getValue());

		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		// Only the arrow and icon ids are handled here, since the photos have their own listeners;
		// any other id is ignored.
		switch (v.getId())
		{
		case R.id.photo_arrowone:
			callback.clickArrowOne(v);
			break;
		case R.id.photo_arrowtwo:
			callback.clickArrowTwo(v);
			break;
		case R.id.health_photo_icon1:
			callback.clickIconOne(v);
			break;
		case R.id.health_photo_icon2:
			callback.clickIconTwo(v);
			break;
		case R.id.health_photo_icon3:
			callback.clickIconThree(v);
			break;

		default:
			break;
		}

	}

}
