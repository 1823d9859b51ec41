/*
 * Binds XiamiAlbum beans from the source bean package into list rows that show cover, album name
 * and artist name, while BaseListAdapter holds the data and the inflater.
 */
package sona.source.xiami.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.utils.ImgLoader;
import arn.utils.UIHelper;

import com.quavitia.source.bean.xiami.XiamiAlbum;
import com.quavitia.source.bean.xiami.XiamiSong;

import sona.source.xiami.R;

public class CommonAlbumAdapter extends BaseListAdapter<XiamiAlbum> {

	public CommonAlbumAdapter(Context context) {
		super(context);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A recycled view without a tag is not reused; a fresh row is inflated in its place.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.xiami_common_album_list_item, null);
		}
		ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_artist = ViewHolder.get(convertView, R.id.tv_artist);
		XiamiAlbum entity = getItem(position);
		// The raw logo goes through XiamiSong.covertLogoLinkMiddle before loading, so the cover
		// shows that converted link, not entity.logo itself.
		ImgLoader.display(iv_cover, XiamiSong.covertLogoLinkMiddle(entity.logo));
		UIHelper.setText(tv_name, entity.albumName);
		UIHelper.setText(tv_artist, entity.artistName);
		return convertView;
	}
}
