/*
 * Shows the detail of one column: a header with its title, intro and editor, and a single list of
 * either albums or tracks. The static startMe methods pack the column id, title and type into a
 * Bundle and open this fragment in ComFragActivity. initView reads them back, and columnType then
 * decides which adapter initAdapter builds, which request onRefresh sends and how onItemClick
 * reads a tap. Each request replaces the whole list with the reply's items and reports no further
 * pages, so loadMore has nothing to do. onDestroy clears mAdapter, which both result callbacks
 * check before touching the views.
 */
package sona.source.ximalaya.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.ImgLoader;
import arn.utils.NotProguard;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean.Album;
import com.quavitia.source.bean.XimalayBean.ColumnDetailAlbum;
import com.quavitia.source.bean.XimalayBean.ColumnDetailTrack;
import com.quavitia.source.bean.XimalayBean.Track;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.source.task.XimalayaTask.Method;
import com.quavitia.ui.ComFragActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;
import sona.source.ximalaya.utils.Utils;

@NotProguard
public class Subject extends BaseListFragment {
	/**
	 * Values stored under KEY_COLUMN_TYPE by the two bundle builders; initAdapter, onRefresh and
	 * onItemClick branch on them.
	 */
	private static final int TYPE_ALBUM = 1;
	private static final int TYPE_TRACK = 2;
	private String mColumnId;

	/**
	 * Argument keys shared by the bundle builders and initView.
	 */
	private static final String KEY_COLUMN_ID = "key_column_id";
	private static final String KEY_COLUMN_TITLE = "key_column_title";
	private static final String KEY_COLUMN_TYPE = "key_column_type";

	private String mColumnTitle;

	/**
	 * Only the list matching columnType gets filled. Each adapter holds a reference to its list,
	 * so replies change the list in place rather than replacing the object.
	 */
	private ArrayList<Track> mTracks = new ArrayList<Track>();
	private ArrayList<Album> mAlbums = new ArrayList<Album>();

	TextView subjectTitle;
	TextView subjectIntro;
	ImageView editorIcon;
	TextView editorName;

	/**
	 * Read from the arguments in initView. A missing key gives 0, which matches neither type:
	 * onRefresh then sends nothing and initAdapter falls back to the track adapter.
	 */
	int columnType;

	/**
	 * Builds the arguments for album mode; getBundleTracks differs only in the type it stores.
	 */
	private static Bundle getBundleAlbum(String title, String columnId) {
		Bundle b = new Bundle();
		b.putInt(KEY_COLUMN_TYPE, TYPE_ALBUM);
		b.putString(KEY_COLUMN_ID, columnId);
		b.putString(KEY_COLUMN_TITLE, title);
		return b;
	}

	private static Bundle getBundleTracks(String ttile, String columnId) {
		Bundle b = new Bundle();
		b.putInt(KEY_COLUMN_TYPE, TYPE_TRACK);
		b.putString(KEY_COLUMN_ID, columnId);
		b.putString(KEY_COLUMN_TITLE, ttile);
		return b;
	}

	/**
	 * Opens this fragment by class name through ComFragActivity, with the album-mode arguments;
	 * startMeTracks does the same with the track-mode arguments.
	 */
	public static void startMeAlbums(Context context, String title, String columnId) {
		ComFragActivity.startMe(context, Subject.class.getName(), R.layout.arn_sona_common_fragactivity, getBundleAlbum(title, columnId));
	}

	public static void startMeTracks(Context context, String title, String columnId) {
		ComFragActivity.startMe(context, Subject.class.getName(), R.layout.arn_sona_common_fragactivity, getBundleTracks(title, columnId));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ximalaya_base_list_fragment_with_title_playbar;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected BaseListAdapter initAdapter() {
		// Any columnType other than TYPE_ALBUM, including a 0 left when the arguments have not yet
		// been read, gets the track adapter below.
		if (columnType == TYPE_ALBUM) {
			return new BaseListAdapter<Album>(getActivity(), mAlbums) {
				@Override
				public View bindView(int position, View convertView, ViewGroup parent) {
					int id = R.layout.ximalaya_item_albums;
					if (convertView == null || convertView.getTag() == null)
						convertView = inflater.inflate(id, null);
					ImageView cover = ViewHolder.get(convertView, R.id.iv_cover);
					TextView name = ViewHolder.get(convertView, R.id.tv_name);
					TextView desc = ViewHolder.get(convertView, R.id.tv_des);
					TextView playCount = ViewHolder.get(convertView, R.id.tv_count_play);
					TextView collectCount = ViewHolder.get(convertView, R.id.tv_count_collect);

					Album album = list.get(position);

					ImgLoader.displayForListViewItem(cover, album.getCoverUrl(), R.drawable.ximalaya_image_default_album_s);
					UIHelper.setText(name, album.album_title);
					UIHelper.setText(desc, album.album_intro);
					// A count of zero or less hides its view, and a positive count shows it again,
					// so a recycled row never keeps the previous album's count; the track count
					// gets the 集 suffix after the friendly number.
					if (album.include_track_count > 0) {
						UIHelper.setText(collectCount, UIHelper.getFriendlyNumStr(Subject.this.getContext(), album.include_track_count) + "集");
						collectCount.setVisibility(View.VISIBLE);
					} else {
						collectCount.setVisibility(View.GONE);
					}
					if (album.play_count > 0) {
						UIHelper.setText(playCount, UIHelper.getFriendlyNumStr(Subject.this.getContext(), album.play_count));
						playCount.setVisibility(View.VISIBLE);
					} else {
						playCount.setVisibility(View.GONE);
					}

					return convertView;
				}
			};
		}

		return new BaseListAdapter<Track>(getActivity(), mTracks) {
			@Override
			public View bindView(int position, View convertView, ViewGroup parent) {
				int id = R.layout.ximalaya_rank_detail_track_list_item;
				if (convertView == null || convertView.getTag() == null)
					convertView = inflater.inflate(id, null);

				ImageView cover = ViewHolder.get(convertView, R.id.cover);
				TextView rankNum = ViewHolder.get(convertView, R.id.rank_num);
				TextView time = ViewHolder.get(convertView, R.id.dtime);
				TextView soundName = ViewHolder.get(convertView, R.id.sound_name);
				TextView username = ViewHolder.get(convertView, R.id.username);

				// This list has no rank numbers, so the rank view is always hidden.
				rankNum.setVisibility(View.GONE);

				Track item = list.get(position);
				ImgLoader.displayRound(cover, item.getCoverUrl());
				UIHelper.setText(time, UIHelper.getStandardDate(item.created_at));
				UIHelper.setText(soundName, item.track_title + "");

				// Cleared when there is no announcer, so a recycled row does not keep the previous
				// row's name.
				if (item.announcer != null)
					UIHelper.setText(username, item.announcer.nickname);
				else
					username.setText("");

				return convertView;
			}
		};
	}

	@Override
	protected void initData() {
		onRefresh();
	}

	@Override
	public void initView(View root) {
		// The arguments are read here, so columnType is valid only from this point on; anything
		// that branches on it earlier sees 0.
		mColumnId = getArguments().getString(KEY_COLUMN_ID);
		mColumnTitle = getArguments().getString(KEY_COLUMN_TITLE);
		columnType = getArguments().getInt(KEY_COLUMN_TYPE);
		logger.i("mColumnId=" + mColumnId + ", mColumnTitle=" + mColumnTitle + ", columnType=" + columnType);

		// The back button may be absent from the layout; when it is present it closes the hosting
		// activity.
		View backImg = root.findViewById(R.id.ximalaya_back_img);
		if (backImg != null) {
    		backImg.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				getActivity().finish();
    			}
    		});
		}

		TextView mTitleTv = (TextView) root.findViewById(R.id.ximalaya_top_tv);
		mTitleTv.setText(mColumnTitle);

		// The header shows the column title at once; the intro and editor are filled in when the
		// detail reply arrives.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ximalaya_subject_detail_header, null);
		subjectTitle = (TextView) headerView.findViewById(R.id.subject_title);
		subjectIntro = (TextView) headerView.findViewById(R.id.subject_intro);
		editorIcon = (ImageView) headerView.findViewById(R.id.editor_icon);
		editorName = (TextView) headerView.findViewById(R.id.subject_create_info2);
		UIHelper.setText(subjectTitle, mColumnTitle);

		// As a list header it takes list position 0, which onItemClick accounts for.
		mListView.addHeaderView(headerView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shifts past the header view: list position 1 becomes item 0 of the data list, and a tap
		// on the header (position 0) becomes -1 and is ignored.
		position -= 1;
		if (position >= 0) {
			switch (columnType) {
			case TYPE_ALBUM:
				Album album = mAlbums.get(position);
				AlbumDetail.startAlbumDetail(getActivity(), album);
				break;
			case TYPE_TRACK:
				Track track = mTracks.get(position);
				Utils.playTrack(getActivity(), track);
				break;
			}
		}
	}

	@Override
	protected void loadMore() {
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Sends the detail request that matches columnType; any other value sends nothing.
		switch (columnType) {
		case TYPE_ALBUM:
			getAlbum();
			break;
		case TYPE_TRACK:
			getTrack();
			break;
		}
	}

	private void getAlbum() {
		// The column id is the only request argument.
		new XimalayaTask<ColumnDetailAlbum>(getActivity(), Method.ColumnDetail_Album, new CCallBack<ColumnDetailAlbum>() {
			@SuppressWarnings("unchecked")
			public void handleResult(boolean is_cache, ColumnDetailAlbum album) {
				// mAdapter is null after onDestroy, so a reply that arrives after the fragment is
				// destroyed changes nothing.
				if (mAdapter != null) {
					if (album != null) {
						UIHelper.setText(subjectIntro, album.column_intro);
						if (album.column_editor != null) {
							UIHelper.setText(editorName, album.column_editor.nickname);
							ImgLoader.displayRound(editorIcon, album.column_editor.avatar_url);
						}

						// Clearing before adding lets the cached reply and then the network reply
						// each replace the list instead of doubling it.
						if (album.column_items != null) {
							mAlbums.clear();
							mAlbums.addAll(album.column_items);
							mAdapter.notifyDataSetChanged();
						}
					}
					// The detail reply is a single page, so loading is always reported as having
					// no more.
					onLoadFinishHasMore(false);
				}
			}

			@Override
			public void onCache(ColumnDetailAlbum result) {
				handleResult(true, result);
			}

			@Override
			public void onFinish(ColumnDetailAlbum result) {
				handleResult(false, result);
			}

			@Override
			public void onFailure(int statusCode, String content) {
				if (mAdapter != null) {
					onLoadFinishHasMore(false);
				}
			}
		}).executeOnExecutor(Executors.newCachedThreadPool(), mColumnId);
	}

	private void getTrack() {
		new XimalayaTask<ColumnDetailTrack>(getActivity(), Method.ColumnDetail_Track, new CCallBack<ColumnDetailTrack>() {
			@SuppressWarnings("unchecked")
			public void handleResult(boolean is_cache, ColumnDetailTrack track) {
				// Same handling as getAlbum, applied to the track list.
				if (mAdapter != null) {
					if (track != null) {
						UIHelper.setText(subjectIntro, track.column_intro);
						if (track.column_editor != null) {
							UIHelper.setText(editorName, track.column_editor.nickname);
							ImgLoader.displayRound(editorIcon, track.column_editor.avatar_url);
						}

						if (track.column_items != null) {
							mTracks.clear();
							mTracks.addAll(track.column_items);
							mAdapter.notifyDataSetChanged();
						}
					}
					onLoadFinishHasMore(false);
				}
			}

			@Override
			public void onCache(ColumnDetailTrack result) {
				handleResult(true, result);
			}

			@Override
			public void onFinish(ColumnDetailTrack result) {
				handleResult(false, result);
			}

			@Override
			public void onFailure(int statusCode, String content) {
				// A failure ends the loading state without changing the list.
				onLoadFinishHasMore(false);
			}
		}).executeOnExecutor(Executors.newCachedThreadPool(), mColumnId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so that the mAdapter checks in the request callbacks can tell that the fragment
		// has been destroyed.
		mAdapter = null;
	}

	@Override
	protected void refresh() {
	}
}
