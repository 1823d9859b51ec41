/*
 * Backs a grid of XiamiMusicStyle items, pairing each style's name with a local drawable chosen by
 * position from Constants.xiamiMusicStyleRes. It uses the same null-to-empty list rule, tag-held
 * holder recycling and item layout as CollectionGridAdapter. It loads no remote images and has no
 * method to replace the list.
 */
package sona.source.xiami.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;

import sona.source.xiami.R;
import sona.source.xiami.entity.XiamiMusicStyle;
import sona.source.xiami.utils.Constants;

public class MusicStyleGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<XiamiMusicStyle> arraylist;

	public MusicStyleGridAdapter(Context context, ArrayList<XiamiMusicStyle> list) {
		this.context = context;
		this.arraylist = list;
		if (arraylist == null) {
			arraylist = new ArrayList<XiamiMusicStyle>();
		}
	}

	@Override
	public int getCount() {
		return arraylist.size();
	}

	public ArrayList<XiamiMusicStyle> getDataList() {
		return arraylist;
	}

	@Override
	public Object getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, as in CollectionGridAdapter.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (view == null) {
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.xiami_home_recommend_grid_item, null);
			viewHolder.img = (CubeImageView) view.findViewById(R.id.base_item_img);
			viewHolder.name = (TextView) view.findViewById(R.id.base_item_name);
			// The image's layout params are replaced with match-parent in both directions. This
			// happens once at inflation, so recycled cells keep the setting.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			viewHolder.img.setLayoutParams(lp);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		XiamiMusicStyle xiamiMusicStyle = arraylist.get(position);
		viewHolder.name.setText(xiamiMusicStyle.getName());
		viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The drawable comes from the position, not from the item, so the array order must follow
		// the list order: item 3 gets xiamiMusicStyleRes[3].
		viewHolder.img.setImageResource(Constants.xiamiMusicStyleRes[position]);
		return view;
	}

	private class ViewHolder {
		CubeImageView img;
		TextView name;
	}

}
