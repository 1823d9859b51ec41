/*
 * Binds XiamiSong beans into list rows with a rounded cover, song name, artist name and a "more"
 * button, relying on BaseListAdapter for data the same way CommonAlbumAdapter does for albums.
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

import com.quavitia.source.bean.xiami.XiamiSong;

import sona.source.xiami.R;

public class CommonSongAdapter extends BaseListAdapter<XiamiSong> {

	public CommonSongAdapter(Context context) {
		super(context);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// As in the album adapter, a recycled view is reused only if it carries a tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.xiami_common_song_list_item, null);
		}
		ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_artist = ViewHolder.get(convertView, R.id.tv_artist);
		View ib_more = ViewHolder.get(convertView, R.id.ib_more);
		XiamiSong entity = getItem(position);
		ImgLoader.displayRound(iv_cover, XiamiSong.covertLogoLinkMiddle(entity.logo));
		UIHelper.setText(tv_name, entity.songName);
		UIHelper.setText(tv_artist, entity.artistName);
		// Whatever visibility the row held before, the button is shown again on every bind.
		ib_more.setVisibility(View.VISIBLE);
		return convertView;
	}
}
