/*
 * Shows one announcer's profile as a list header, the first two of their albums, and the tracks of
 * their first album. startMeAnnouncer puts the announcer into the fragment arguments, initView
 * reads it back and builds the header, and onRefresh starts a two-step load. getAnnouncerDetail
 * fetches the albums into mAlbumList and fills the album section of the header, then getTrack
 * fetches the first album's tracks into mList, which backs the adapter. Only one set of results is
 * loaded: refresh and loadMore do nothing, and each finish reports no more data.
 */
package sona.source.ximalaya.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.base.BaseListFragment;
import arn.utils.ImgLoader;
import arn.utils.UIHelper;
import de.hdodenhof.circleimageview.CircleImageView;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.ui.ComFragActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;
import sona.source.ximalaya.utils.Utils;

/**
 * 主播详情页面
 * 
 */
public class AnnouncerDetail extends BaseListFragment<XimalayBean.Track> {

	private static final String KEY_ANNOUNCER = "AnnouncerDetail.KEY_ANNOUNCER";
	/**
	 * Set in initView from the fragment arguments; getAnnouncerDetail reads its id, so initView
	 * must run before the first load.
	 */
	private XimalayBean.Announcer announcer;
	private final String count = "20";
	/**
	 * Tracks of the first album, handed to the adapter by reference, so it is cleared and refilled
	 * in place and never reassigned.
	 */
	private ArrayList<XimalayBean.Track> mList = new ArrayList<XimalayBean.Track>();
	/**
	 * Albums returned for the announcer; only entries 0 and 1 are drawn, and entry 0 also decides
	 * whose tracks are listed.
	 */
	private ArrayList<XimalayBean.Album> mAlbumList = new ArrayList<XimalayBean.Album>();
	/**
	 * Inflated in initView and added as the list's first row, which shifts every track's list
	 * position by one in onItemClick.
	 */
	private View headView;

	/**
	 * Formats a millisecond epoch timestamp as year and month in the default time zone, e.g. 0
	 * gives "1970-01" in UTC.
	 */
	private String formatDate(long updateAt) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String date = sdf.format(new Date(updateAt));

		return date;
	}

	/**
	 * Turns a duration in seconds into a clock string with each part padded to two digits. Worked:
	 * 3725 gives hour 1, minute (3725 - 3600) / 60 = 2, second 5, so "01:02:05"; 125 gives
	 * "02:05"; 45 gives "00:45".
	 */
	private String formatTime(int duration) {
		String durationStr = "";

		int hour = duration / 3600;

		// Whole hours are removed first so the minute part stays below 60; the second part only
		// needs the remainder mod 60.
		int minute = (duration - 3600 * hour) / 60;
		int second = duration % 60;

		String hourStr = hour < 10 ? "0" + hour : "" + hour;
		String minuteStr = minute < 10 ? "0" + minute : "" + minute;
		String secondStr = second < 10 ? "0" + second : "" + second;

		if (duration >= (60 * 60)) {
			durationStr = hourStr + ":" + minuteStr + ":" + secondStr;
		} else if (duration < (60 * 60) && duration >= 60) {
			durationStr = minuteStr + ":" + secondStr;
		} else {
			durationStr = "00:" + secondStr;
		}

		return durationStr;
	}

	/**
	 * Stores the announcer as a Serializable under KEY_ANNOUNCER; initView reads it back with the
	 * same key.
	 */
	private static Bundle getBundle(XimalayBean.Announcer announcer) {
		Bundle args = new Bundle();
		args.putSerializable(KEY_ANNOUNCER, announcer);

		return args;
	}

	/**
	 * Fills the album section of headView from mAlbumList: with no albums the whole section is
	 * hidden, with one only the first slot shows, and with two or more both slots and the "more"
	 * link show. The heading count is the full list size, which can exceed the two slots drawn.
	 */
	private void initAlbumView() {
		LinearLayout llMore = (LinearLayout) headView
				.findViewById(R.id.ll_more);
		LinearLayout llHead = (LinearLayout) headView
				.findViewById(R.id.ll_album_head);
		TextView tvHead = (TextView) headView.findViewById(R.id.tv_album_head);

		ImageView ivAlbum1 = (ImageView) headView.findViewById(R.id.iv_album1);
		RelativeLayout rlAlbum1 = (RelativeLayout) headView
				.findViewById(R.id.rl_album1);
		TextView tvAlbumName1 = (TextView) headView
				.findViewById(R.id.tv_album_name1);
		TextView tvAlbumTime1 = (TextView) headView
				.findViewById(R.id.tv_album_time1);
		TextView tvAlbumPlay1 = (TextView) headView
				.findViewById(R.id.tv_album_play1);
		TextView tvAlbumTrackNum1 = (TextView) headView
				.findViewById(R.id.tv_track_num1);

		ImageView ivAlbum2 = (ImageView) headView.findViewById(R.id.iv_album2);
		RelativeLayout rlAlbum2 = (RelativeLayout) headView
				.findViewById(R.id.rl_album2);
		TextView tvAlbumName2 = (TextView) headView
				.findViewById(R.id.tv_album_name2);
		TextView tvAlbumTime2 = (TextView) headView
				.findViewById(R.id.tv_album_time2);
		TextView tvAlbumPlay2 = (TextView) headView
				.findViewById(R.id.tv_album_play2);
		TextView tvAlbumTrackNum2 = (TextView) headView
				.findViewById(R.id.tv_track_num2);

		if (mAlbumList != null) {
			if (mAlbumList.size() > 0) {
				// 专辑信息，至少包含1个信息
				llHead.setVisibility(View.VISIBLE);
				rlAlbum1.setVisibility(View.VISIBLE);

				UIHelper.setText(tvHead, "发布的专辑(" + mAlbumList.size() + ")");
				UIHelper.setText(tvAlbumName1, mAlbumList.get(0).album_title);
				UIHelper.setText(tvAlbumTime1, "最后更新 "
						+ formatDate(mAlbumList.get(0).updated_at));
				UIHelper.setText(tvAlbumPlay1, UIHelper.getFriendlyNumStr(getContext(),
						mAlbumList.get(0).play_count + ""));
				UIHelper.setText(tvAlbumTrackNum1, mAlbumList.get(0).include_track_count
						+ "");

				// An empty cover URL gets the default image directly instead of going through the
				// image loader.
				if ("".equals(mAlbumList.get(0).getCoverUrl())) {
					ivAlbum1.setImageResource(R.drawable.ximalaya_image_default);
				} else {
					ImgLoader
							.displayForListViewItem(
									ivAlbum1,
									mAlbumList.get(0).getCoverUrl(),
									R.drawable.ximalaya_image_default);
				}

				if (mAlbumList.size() > 1) {
					llMore.setVisibility(View.VISIBLE);
					rlAlbum2.setVisibility(View.VISIBLE);
					UIHelper.setText(tvAlbumName2, mAlbumList.get(1).album_title);
					UIHelper.setText(tvAlbumTime2, "最后更新 "
							+ formatDate((mAlbumList.get(1).updated_at)));
					UIHelper.setText(tvAlbumPlay2, UIHelper.getFriendlyNumStr(
							getContext(), mAlbumList.get(1).play_count + ""));
					UIHelper.setText(tvAlbumTrackNum2,
							mAlbumList.get(1).include_track_count + "");

					if ("".equals(mAlbumList.get(1).getCoverUrl())) {
						ivAlbum2.setImageResource(R.drawable.ximalaya_image_default);
					} else {
						ImgLoader
								.displayForListViewItem(
										ivAlbum2,
										mAlbumList.get(1).getCoverUrl(),
										R.drawable.ximalaya_image_default);
					}

					// Both slot listeners read mAlbumList when clicked, so after a reload they
					// open whatever album then sits at that index.
					rlAlbum2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							XimalayBean.Album album = mAlbumList.get(1);
							AlbumDetail.startAlbumDetail(getActivity(), album);
						}
					});
				} else {
					llMore.setVisibility(View.GONE);
					rlAlbum2.setVisibility(View.GONE);
				}

				rlAlbum1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XimalayBean.Album album = mAlbumList.get(0);
						AlbumDetail.startAlbumDetail(getActivity(), album);
					}
				});
			} else {
				// 没专辑信息
				llMore.setVisibility(View.GONE);
				llHead.setVisibility(View.GONE);
				rlAlbum1.setVisibility(View.GONE);
				rlAlbum2.setVisibility(View.GONE);
			}
		} else {
			// 没专辑信息
			llMore.setVisibility(View.GONE);
			llHead.setVisibility(View.GONE);
			rlAlbum1.setVisibility(View.GONE);
			rlAlbum2.setVisibility(View.GONE);
		}

		// The "more" link gets its listener in every branch, even when hidden; it opens the
		// announcer's full album list.
		llMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnnouncerViewAlbum.startMeAlbum(getActivity(), announcer);
			}
		});

	}

	/**
	 * Opens this fragment inside ComFragActivity with the announcer packed into its arguments.
	 */
	public static void startMeAnnouncer(Context context, XimalayBean.Announcer announcer) {
		ComFragActivity.startMe(context, AnnouncerDetail.class.getName(),
				getBundle(announcer));
	}

	/**
	 * First step of the load. Cached and fresh results both go through handleResult, so the album
	 * section can be drawn twice, and each pass refills mAlbumList and starts a track fetch for
	 * the first album. A null result, null albums, an empty album list or a failure ends loading
	 * with no more data and leaves the track list as it was.
	 */
	public void getAnnouncerDetail() {
		new XimalayaTask<XimalayBean.AlbumsInfo>(getActivity(),
				XimalayaTask.Method.AnnouncerDetail,
				new CCallBack<XimalayBean.AlbumsInfo>() {
					public void handleResult(boolean isCache,
							XimalayBean.AlbumsInfo albumsInfo) {
						if (albumsInfo != null) {
							if (albumsInfo.albums != null) {
								mAlbumList.clear();
								mAlbumList.addAll(albumsInfo.albums);

								initAlbumView();

								if (mAlbumList.size() > 0) {
									getTrack(mAlbumList.get(0).id);
								} else {
									onLoadFinishHasMore(false);
								}
							} else {
								onLoadFinishHasMore(false);
							}
						} else {
							onLoadFinishHasMore(false);
						}
					}

					@Override
					public void onCache(XimalayBean.AlbumsInfo albumsInfo) {
						super.onCache(albumsInfo);
						handleResult(true, albumsInfo);
					}

					@Override
					public void onFinish(XimalayBean.AlbumsInfo albumsInfo) {
						handleResult(false, albumsInfo);
					}

					@Override
					public void onFailure(int errCode, String msg) {
						onLoadFinishHasMore(false);
					}

				}).executeOnExecutor(Executors.newCachedThreadPool(),
				new String[] { announcer.id, "1", "20" });
	}

	/**
	 * Second step: loads the tracks of one album in ascending order. A result without tracks
	 * leaves mList unchanged, but loading is still marked finished with no more data, as it is on
	 * failure.
	 */
	public void getTrack(String albumId) {
		new XimalayaTask<XimalayBean.AlbumDetail>(getActivity(),
				XimalayaTask.Method.AlbumsBrowse,
				new CCallBack<XimalayBean.AlbumDetail>() {

					@Override
					public void onCache(XimalayBean.AlbumDetail albumDetail) {
						handleResult(true, albumDetail);
					}

					@Override
					public void onFinish(XimalayBean.AlbumDetail albumDetail) {
						handleResult(false, albumDetail);
					}

					public void handleResult(boolean isCache,
							XimalayBean.AlbumDetail albumDetail) {
						if (albumDetail != null) {
							if (albumDetail.tracks != null) {
								mList.clear();
								mList.addAll(albumDetail.tracks);

								// The adapter reads mList directly, so it only redraws after this
								// notification.
								mAdapter.notifyDataSetChanged();
							}
						}

						onLoadFinishHasMore(false);
					}

					@Override
					public void onFailure(int errCode, String msg) {
						onLoadFinishHasMore(false);
					}
				}).executeOnExecutor(Executors.newCachedThreadPool(),
				new String[] { albumId, "asc", "1", "20" });
	}

	@Override
	protected BaseListAdapter<XimalayBean.Track> initAdapter() {
		// Each row shows the track title, the announcer's nickname after "by ", a friendly play
		// count and the formatted duration; a null announcer leaves the author line empty.
		BaseListAdapter<XimalayBean.Track> baseListAdapter = new BaseListAdapter<XimalayBean.Track>(
				getActivity(), mList) {

			@Override
			public View bindView(final int position, View v, ViewGroup parent) {
				final int layout = R.layout.ximalaya_item_announcer_track;
				// A recycled view is reused only when it carries a tag; otherwise a new row is
				// inflated.
				if (v == null || v.getTag() == null) {
					v = inflater.inflate(layout, null);
				}

				final XimalayBean.Track track = mList.get(position);
				ImageView ivTrack = (ImageView) v.findViewById(R.id.iv_track);
				LinearLayout llHead = (LinearLayout) v
						.findViewById(R.id.ll_head);
				TextView tvHead = (TextView) v.findViewById(R.id.tv_head);
				TextView tvTrackName = (TextView) v
						.findViewById(R.id.tv_track_name);
				TextView tvTrackAuthor = (TextView) v
						.findViewById(R.id.tv_track_author);
				TextView tvTrackPlayNum = (TextView) v
						.findViewById(R.id.tv_track_play);
				TextView tvTrackDuration = (TextView) v
						.findViewById(R.id.tv_track_duration);

				UIHelper.setText(tvTrackName, track.track_title);
				UIHelper.setText(tvTrackAuthor,
						track.announcer == null ? "" : "by "
								+ track.announcer.nickname);
				UIHelper.setText(tvTrackPlayNum, UIHelper.getFriendlyNumStr(
						AnnouncerDetail.this.getContext(), track.play_count + ""));
				UIHelper.setText(tvTrackDuration,
						formatTime(track.duration + 0));

				// This is the adapter position, which does not count headView, so 0 is the first
				// track and only it shows the section heading.
				if (position == 0) {
					llHead.setVisibility(View.VISIBLE);
				} else {
					llHead.setVisibility(View.GONE);
				}

				if ("".equals(track.getCoverUrl())) {
					ivTrack.setImageResource(R.drawable.ximalaya_image_default);
				} else {
					ImgLoader.displayForListViewItem(ivTrack,
							track.getCoverUrl(),
							R.drawable.ximalaya_image_default);
				}

				return v;
			}
		};
		return baseListAdapter;
	}

	@Override
	protected void initData() {
		// The whole two-step load starts from here through onRefresh.
		onRefresh();
	}

	@Override
	public void initView(View rootView) {
		announcer = (XimalayBean.Announcer) getArguments().getSerializable(KEY_ANNOUNCER);
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.ximalaya_announcer_headview, null);
		CircleImageView ciAnnouncer = (CircleImageView) headView
				.findViewById(R.id.ci_announcer);
		ImageView ivBack = (ImageView) headView.findViewById(R.id.iv_back);

		TextView tvAnnouncerName = (TextView) headView
				.findViewById(R.id.tv_announcer_name);
		TextView tvAnnouncerPosition = (TextView) headView
				.findViewById(R.id.tv_announcer_sign);

		// The header, the item click listener and the back button are set up only when an
		// announcer was passed in.
		if (announcer != null) {
			ImgLoader.display(ciAnnouncer, announcer.avatar_url,
					R.drawable.ximalaya_image_default_01);
			UIHelper.setText(tvAnnouncerName, announcer.nickname);
			UIHelper.setText(tvAnnouncerPosition, announcer.vdesc);
			// Overwrites the value set just above with a placeholder sign text when vdesc is null
			// or empty.
			if (announcer.vdesc == null || "".equals(announcer.vdesc)) {
				UIHelper.setText(tvAnnouncerPosition, "这家伙很懒，没有任何介绍~");
			}
			mListView.addHeaderView(headView);
			mListView.setOnItemClickListener(this);

			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
	}

	/**
	 * Paging hooks stay empty because this page shows a single result set.
	 */
	@Override
	protected void refresh() {
	}

	@Override
	protected void loadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is headView, so list position n maps to mList index n - 1; e.g. tapping
		// position 3 plays mList.get(2).
		if (position != 0) {
			XimalayBean.Track track = mList.get(position - 1);
			Utils.playTrack(getActivity(), track);
		}
	}

	@Override
	public void onRefresh() {
		// The base refresh runs first, then the album fetch starts the chain that ends in
		// getTrack.
		super.onRefresh();

		getAnnouncerDetail();
	}

}
