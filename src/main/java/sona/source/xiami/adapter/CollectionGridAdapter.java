/*
 * Backs a grid of XiamiCollection items. Each cell shows the collection name and its logo, which a
 * CubeImageView loads through an ImageLoader owned by this adapter. The constructor and notifyData
 * both turn a null list into an empty one, so getCount, getItem and getView never see null.
 * getView reuses recycled cells through a holder kept in the view's tag, and notifyData swaps the
 * list and asks the grid to redraw.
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
import sona.source.xiami.entity.XiamiCollection;
import sona.source.xiami.utils.Images;

public class CollectionGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<XiamiCollection> arraylist;
	private ImageLoader mImageLoader;
	/**
	 * Shared by all instances: every logo is requested under the same "small_180" reuse key, so
	 * all cells draw from one cached size.
	 */
	private static final ImageReuseInfo sSmallImageReuseInfo = Images.sImageReuseInfoManger.create("small_180");

	public CollectionGridAdapter(Context context, ArrayList<XiamiCollection> list) {
		this.context = context;
		this.arraylist = list;
		if (arraylist == null) {
			arraylist = new ArrayList<XiamiCollection>();
		}
		mImageLoader = ImageLoaderFactory.create(context);
	}

	@Override
	public int getCount() {
		return arraylist.size();
	}

	public ArrayList<XiamiCollection> getDataList() {
		return arraylist;
	}

	@Override
	public Object getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move whenever notifyData supplies the items in
		// another order.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (view == null) {
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			// Inflated without a parent, so layout_ attributes on the item's root are ignored and
			// the grid's own params apply.
			view = mInflater.inflate(R.layout.xiami_home_recommend_grid_item, null);
			viewHolder.img = (CubeImageView) view.findViewById(R.id.base_item_img);
			viewHolder.name = (TextView) view.findViewById(R.id.base_item_name);

			// Storing the holder lets the else branch skip the findViewById lookups when the grid
			// hands back a recycled cell.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		XiamiCollection collection = arraylist.get(position);
		viewHolder.name.setText(collection.getCollectname());
		viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.img.loadImage(mImageLoader, collection.getLogo(), sSmallImageReuseInfo);
		return view;
	}

	private class ViewHolder {
		CubeImageView img;
		TextView name;
	}

	/**
	 * The list is stored by reference, so later edits to it appear only after another notify call.
	 */
	public void notifyData(ArrayList<XiamiCollection> list) {
		this.arraylist = list;
		if (arraylist == null) {
			arraylist = new ArrayList<XiamiCollection>();
		}
		notifyDataSetChanged();
	}
}
