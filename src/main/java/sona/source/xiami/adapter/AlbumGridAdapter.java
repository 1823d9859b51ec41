/*
 * Feeds XiamiAlbum items into a grid, one cell per album with a center-cropped thumbnail and a
 * caption made of the album name and the artist name. Cells use the view-holder pattern: the first
 * inflation stores the looked-up views in the view's tag, and recycled cells read them back
 * instead of searching again. A null list becomes an empty one, so getCount never fails.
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
import sona.source.xiami.entity.XiamiAlbum;
import sona.source.xiami.utils.Images;

public class AlbumGridAdapter extends BaseAdapter {

    private Context context;
	/**
	 * Never null after construction. getDataList hands out this same list, so changes made through
	 * it appear in getCount and getView once the grid refreshes.
	 */
	private ArrayList<XiamiAlbum> arraylist = null;
	private ImageLoader mImageLoader;
	
	private static final ImageReuseInfo sSmallImageReuseInfo = Images.sImageReuseInfoManger
			.create("small_180");

	public AlbumGridAdapter(Context context, ArrayList<XiamiAlbum> data) {
		this.context = context;
		this.arraylist = data;
		if (arraylist == null) {
			arraylist = new ArrayList<XiamiAlbum>();
		}
		mImageLoader = ImageLoaderFactory.create(context);
	}

	public int getCount() {
		return arraylist.size();
	}

	public ArrayList<XiamiAlbum> getDataList() {
		return arraylist;
	}

	public Object getItem(int position) {
		return arraylist.get(position);
	}

	/**
	 * The row id is just the position, so ids do not stay with an album when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.xiami_home_recommend_grid_item,
					null);
			holder.img = (CubeImageView) view.findViewById(R.id.base_item_img);
			holder.name = (TextView) view.findViewById(R.id.base_item_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		XiamiAlbum model = arraylist.get(position);
		
		// The two fields are joined with two spaces, so album "A" by artist "B" shows "A  B".
		holder.name.setText(model.getAlbumname()+"  "+model.getArtistname());

		holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.img.loadImage(mImageLoader,model.getLogo(), sSmallImageReuseInfo);

		return view;
	}

	private class ViewHolder {
		CubeImageView img;
		TextView name;
	}
}
