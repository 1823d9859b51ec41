/*
 * Shows a list of XiamiArtist rows in the shared recommend list-item layout. Each row shows the
 * artist name and a center-cropped thumbnail, and its content line is hidden. Rows use the
 * view-holder pattern, with the looked-up views stored in the tag when the row is first inflated.
 * notifyData swaps in a whole new list and then asks the attached list to redraw.
 */
package sona.source.xiami.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageReuseInfo;

import java.util.ArrayList;

import sona.source.xiami.R;
import sona.source.xiami.entity.XiamiArtist;
import sona.source.xiami.utils.Images;

public class ArtistAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept non-null: both the constructor and notifyData replace a null argument with an empty
	 * list.
	 */
	private ArrayList<XiamiArtist> arraylist = null;
	private ImageLoader mImageLoader;

	private static final ImageReuseInfo sSmallImageReuseInfo = Images.sImageReuseInfoManger
			.create("small_180");

	public ArtistAdapter(Context context, ArrayList<XiamiArtist> data) {
		this.context = context;
		this.arraylist = data;
		if (arraylist == null) {
			arraylist = new ArrayList<XiamiArtist>();
		}

		mImageLoader = ImageLoaderFactory.create(context);
	}

	public int getCount() {
		return arraylist.size();
	}

	public ArrayList<XiamiArtist> getDataList() {
		return arraylist;
	}

	public Object getItem(int position) {
		return arraylist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row gets a holder; a recycled view is assumed to carry the
		// holder that was set here earlier.
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.xiami_home_recommend_list_item,
					null);
			holder.img = (CubeImageView) view.findViewById(R.id.base_item_img);
			holder.name = (TextView) view.findViewById(R.id.base_item_name);
			holder.content = (TextView) view.findViewById(R.id.base_item_content);
			holder.moreBtn = (ImageButton) view
					.findViewById(R.id.base_item_morebtn);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		XiamiArtist model = arraylist.get(position);

		holder.name.setText(model.getArtistname());
		holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.img.loadImage(mImageLoader, model.getLogo(), sSmallImageReuseInfo);
		// Artist rows have no secondary text, so the layout's content line is hidden on every
		// bind.
		holder.content.setVisibility(View.GONE);
		return view;
	}

	private class ViewHolder {
		CubeImageView img;
		TextView name;
		TextView content;
		ImageButton moreBtn;
	}

	/**
	 * Replaces the data rather than appending to it. Passing null clears the list, and the redraw
	 * request then shows an empty list.
	 */
	public void notifyData(ArrayList<XiamiArtist> data) {
		this.arraylist = data;
		if (arraylist == null) {
			arraylist = new ArrayList<XiamiArtist>();
		}
		this.notifyDataSetChanged();
	}
}
