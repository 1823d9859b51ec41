/*
 * Shows XiamiChannel items in the shared recommend list-item layout, each row with the channel
 * name and a center-cropped thumbnail. Rows use the view-holder pattern: the first inflation
 * stores the looked-up views in the tag, and recycled rows reuse them. A null list is replaced by
 * an empty one, so getCount never fails.
 */
package sona.source.xiami.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageReuseInfo;

import java.util.ArrayList;

import sona.source.xiami.R;
import sona.source.xiami.entity.XiamiChannel;
import sona.source.xiami.utils.Images;

public class ChannelAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Never null after construction. getDataList exposes this same list, so callers can change it
	 * in place before the list refreshes.
	 */
	private ArrayList<XiamiChannel> arraylist = null;

	private ImageLoader mImageLoader;

	private static final ImageReuseInfo sSmallImageReuseInfo = Images.sImageReuseInfoManger
			.create("small_180");

	public ChannelAdapter(Context context, ArrayList<XiamiChannel> data) {
		this.context = context;
		this.arraylist = data;
		if (arraylist == null) {
			arraylist = new ArrayList<XiamiChannel>();
		}

		mImageLoader = ImageLoaderFactory.create(context);
	}

	public int getCount() {
		return arraylist.size();
	}

	public ArrayList<XiamiChannel> getDataList() {
		return arraylist;
	}

	public Object getItem(int position) {
		return arraylist.get(position);
	}

	public long getItemId(int position) {
		// The row id is the position, so it does not stay with a channel when the data changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.xiami_home_recommend_list_item,
					null);
			holder.img = (CubeImageView) view.findViewById(R.id.base_item_img);
			holder.name = (TextView) view.findViewById(R.id.base_item_name);
			holder.content = (TextView) view.findViewById(R.id.base_item_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		XiamiChannel model = arraylist.get(position);
		
		holder.name.setText(model.getName());
		// Both text lines are filled with the channel name, so each row shows the name twice.
		holder.content.setText(model.getName());
		holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The scale type is set on each bind as well as the image, since a recycled holder keeps
		// its image view.
		holder.img.loadImage(mImageLoader,model.getLogo(), sSmallImageReuseInfo);
		
		return view;
	}

	private class ViewHolder {
		CubeImageView img;
		TextView name;
		TextView content;
	}
}
