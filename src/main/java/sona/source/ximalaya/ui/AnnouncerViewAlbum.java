/*
 * Shows one announcer's albums as a paged list. startMeAlbum packs the Announcer into a Bundle and
 * opens this fragment inside ComFragActivity, and initView reads it back, so announcer must be set
 * before any request goes out. onRefresh resets page to 1 and loadMore advances it, and both fetch
 * through getAnnouncerDetail. Its callback fills mList, which the adapter renders, and it drops
 * any reply for a page that is no longer current. Tapping a row opens AlbumDetail for that album.
 */
package sona.source.ximalaya.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.base.BaseListFragment;
import arn.utils.ImgLoader;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean.Album;
import com.quavitia.source.bean.XimalayBean.AlbumsInfo;
import com.quavitia.source.bean.XimalayBean.Announcer;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.source.task.XimalayaTask.Method;
import com.quavitia.ui.ComFragActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;

public class AnnouncerViewAlbum extends BaseListFragment<Album> {

	/**
	 * The same key is used to write the announcer in getBundle and to read it in initView;
	 * changing it on only one side leaves announcer null.
	 */
	private static final String KEY_ALBUM = "AnnouncerViewAlbum.KEY_ANNOUNCER";
	private Announcer announcer;
	/**
	 * Page size sent with every album request, passed as a string next to the page number.
	 */
	private final String count = "20";
	/**
	 * One-based page of the latest request; onRefresh sets it back to 1 and loadMore raises it by
	 * one.
	 */
	private int page = 1;

	private ArrayList<Album> mList = new ArrayList<Album>();

	/**
	 * Renders epoch milliseconds as a four-digit year, a dash and a two-digit month, using the
	 * device's default time zone.
	 */
	private String formatDate(long dateTaken) {
		return new SimpleDateFormat("yyyy-MM").format(new Date(dateTaken));
	}

	private static Bundle getBundle(Announcer mAnnouncer) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ALBUM, mAnnouncer);
		return bundle;
	}

	public static void startMeAlbum(Context cxt, Announcer announcer) {
		ComFragActivity.startMe(cxt, AnnouncerViewAlbum.class.getName(),
				R.layout.arn_sona_common_fragactivity, getBundle(announcer));
	}

	// 获取主播的专辑
	public void getAnnouncerDetail() {
		// Captures the page this request is for, so a reply that arrives after a refresh or a
		// further loadMore is discarded rather than mixed into the newer page.
		final int requestPage = page;

		new XimalayaTask<AlbumsInfo>(getActivity(), Method.AnnouncerDetail,

		new CCallBack<AlbumsInfo>() {

			public void handleResult(boolean isCache, AlbumsInfo albumList) {
				if (requestPage != page) {
					return;
				}

				if (albumList != null) {
					if (albumList.albums != null) {
						// Page 1 replaces the list and later pages append. For example,
						// current_page 2 with total_page 3 reports more data, while 3 of 3 stops
						// the loader.
						if (page == 1) {
							mList.clear();
						}
						mList.addAll(albumList.albums);
						mAdapter.notifyDataSetChanged();
						onLoadFinishHasMore(albumList.current_page >= albumList.total_page ? false
								: true);
					} else {
						// 服務器沒返回專題列表
						onLoadFinishHasMore(false);
					}
				} else {
					// 服務器沒返回數據
					onLoadFinishHasMore(false);
				}
			}

			@Override
			public void onCache(AlbumsInfo albumList) {
				super.onCache(albumList);
				// Cached data goes through the same path as the network reply, so page 1 is
				// cleared before each delivery and shows only once.
				handleResult(true, albumList);
			}

			@Override
			public void onFinish(AlbumsInfo albumList) {
				handleResult(false, albumList);
			}

			@Override
			public void onFailure(int errno, String strMsg) {
				onLoadFinishHasMore(false);
			}
		}

		).executeOnExecutor(Executors.newCachedThreadPool(), announcer.id, page
				+ "", count);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.ximalaya_base_list_fragment_with_title_playbar;
	}

	@Override
	protected BaseListAdapter<Album> initAdapter() {
		return new BaseListAdapter<Album>(getActivity(), mList) {
			@Override
			public View bindView(int position, View view, ViewGroup parent) {

				int layoutId = R.layout.ximalaya_item_announcer_album;
				// Inflates only when there is no view to reuse or it carries no tag; otherwise the
				// recycled view is refilled below.
				if (view == null || view.getTag() == null) {
					view = inflater.inflate(layoutId, null);
				}

				Album album = mList.get(position);

				ImageView iv_album = (ImageView) view
						.findViewById(R.id.iv_album);
				TextView tv_album_name = (TextView) view
						.findViewById(R.id.tv_album_name);
				TextView tv_album_time = (TextView) view
						.findViewById(R.id.tv_album_time);
				TextView tv_play_num = (TextView) view
						.findViewById(R.id.tv_play_num);
				TextView tv_song_num = (TextView) view
						.findViewById(R.id.tv_song_num);

				// 数据：1970年1月1日(UTC)开始以毫秒为单位时间
				UIHelper.setText(tv_album_name, album.album_title);
				UIHelper.setText(tv_album_time,
						(String) ("最后更新 " + formatDate(album.updated_at)));

				UIHelper.setText(tv_play_num, UIHelper.getFriendlyNumStr(
						getContext(), album.play_count + ""));
				UIHelper.setText(tv_song_num, album.include_track_count + "");
				// An empty cover URL sets the default image directly; any other URL goes through
				// the loader, with the same image as placeholder.
				if ("".equals(album.getCoverUrl())) {
					iv_album.setImageResource(R.drawable.ximalaya_image_default);
				} else {
					ImgLoader.displayForListViewItem(iv_album,
							album.getCoverUrl(),
							R.drawable.ximalaya_image_default);
				}

				return view;
			}
		};
	}

	@Override
	protected void initData() {
		onRefresh();
	}

	@Override
	public void initView(View view) {
		// getAnnouncerDetail reads announcer.id, so this must be set before the first request is
		// made.
		announcer = (Announcer) getArguments().getSerializable(KEY_ALBUM);
		TextView ximalaya_top_tv = (TextView) view
				.findViewById(R.id.ximalaya_top_tv);
		ImageView ximalaya_back_img = (ImageView) view
				.findViewById(R.id.ximalaya_back_img);
		UIHelper.setText(ximalaya_top_tv, "专辑");
		ximalaya_back_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	protected void loadMore() {
		page++;
		getAnnouncerDetail();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Album album = mList.get(pos);
		AlbumDetail.startAlbumDetail(getActivity(), album);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// The page is reset after the base refresh, so any reply still in flight for an older page
		// fails the page check in the callback.
		page = 1;
		getAnnouncerDetail();
	}

	@Override
	protected void refresh() {
		// TODO 刷新接口
	}
}
