/*
 * Shows a paged list of announcers for a list id and title passed in through startMeAnnouncerList.
 * onRefresh resets to page 1 and loadMore advances the page, and both call getAnnouncers, which
 * merges each result into mList, the list the adapter shows. Tapping a row's root view opens
 * AnnouncerDetail for that announcer.
 */
package sona.source.ximalaya.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.base.BaseListFragment;
import arn.utils.ImgLoader;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.ui.ComFragActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;

/**
 * 查看更多主播页面
 *
 */
public class AnnouncerMore extends BaseListFragment<XimalayBean.Announcer> {

	private static final String KEY_ID = "AnnouncerMore.KEY_ID";
	private static final String KEY_TITLE = "AnnouncerMore.KEY_TITLE";
	private XimalayBean.Announcer announcer;
	private final String count = "20";
	/**
	 * The page most recently requested; getAnnouncers reads it when a request starts and compares
	 * against it when the result arrives.
	 */
	private int page = 1;
	/**
	 * Handed to the adapter by reference, so it is only changed in place.
	 */
	private ArrayList<XimalayBean.Announcer> mList = new ArrayList<XimalayBean.Announcer>();
	private String listId;
	private String title;

	public static Bundle getBundle(String id, String title) {
		Bundle args = new Bundle();
		args.putString(KEY_ID, id);
		args.putString(KEY_TITLE, title);

		return args;
	}
	/**
	 * Opens this fragment inside ComFragActivity with the given layout and the id and title
	 * arguments.
	 */
	public static void startMeAnnouncerList( Context context, String id ,String title){
		ComFragActivity.startMe(context, AnnouncerMore.class.getName(), R.layout.arn_sona_common_fragactivity, getBundle( id, title));
	}

	/**
	 * Captures the requested page and the index where its items begin. base is 0 for page 1 and
	 * otherwise the list size at request time; e.g. with 40 announcers loaded, page 3 gets base
	 * 40.
	 */
	public void getAnnouncers(String id) {
		final int reqPage = page;
		final int base = page == 1 ? 0 : mList.size();
		new XimalayaTask<XimalayBean.AnnouncerList>(getActivity(),
				XimalayaTask.Method.AnnouncerList,
				new CCallBack<XimalayBean.AnnouncerList>() {
					public void handleResult(boolean isCache,
							XimalayBean.AnnouncerList announcerList) {
						if (announcerList != null) {
							if (announcerList.announcers != null) {
								// Page 1 replaces the list, and later pages append to it. A later
								// result for the same page replaces the earlier one's items.
								if (reqPage != page) {
									return;
								}
								// Clearing from base to the end before adding lets a cached result
								// and then a network result for the same page land in one place:
								// page 3's cached 20 fill indexes 40 to 59, then the network reply
								// clears those and adds its own.
								mList.subList(base, mList.size()).clear();
								mList.addAll(announcerList.announcers);

								mAdapter.notifyDataSetChanged();

								// More pages remain while current_page is below total_page; e.g. 2
								// of 5 keeps loading on, 5 of 5 stops it.
								onLoadFinishHasMore(announcerList.current_page < announcerList.total_page);
							}
						}

					}

					@Override
					public void onCache(XimalayBean.AnnouncerList announcerList) {
						handleResult(true, announcerList);
					}

					@Override
					public void onFinish(XimalayBean.AnnouncerList announcerList) {
						handleResult(false, announcerList);
					}

					@Override
					public void onFailure(int errCode, String msg) {
						onLoadFinishHasMore(false);
					}

				}).executeOnExecutor(Executors.newCachedThreadPool(),
				new String[] { id, "1", "" + page, "20" });
	}

	@Override
	protected BaseListAdapter<XimalayBean.Announcer> initAdapter() {
		BaseListAdapter<XimalayBean.Announcer> baseListAdapter = new BaseListAdapter<XimalayBean.Announcer>(
				getActivity(), mList) {

			@Override
			public View bindView(final int position, View v, ViewGroup parent) {
				final int layout = R.layout.ximalaya_item_announcer_more;
				if (v == null || v.getTag() == null) {
					v = inflater.inflate(layout, null);
				}

				final XimalayBean.Announcer announcer = mList.get(position);
				ImageView ivAnnouncer = (ImageView) v.findViewById(R.id.iv_logo);
				TextView tvName = (TextView) v.findViewById(R.id.tv_name);
				TextView tvDesp = (TextView) v.findViewById(R.id.tv_desp);
				TextView tvAlbumNum = (TextView) v
						.findViewById(R.id.tv_album_num);
				TextView tvFansNum = (TextView) v
						.findViewById(R.id.tv_fans_num);

				UIHelper.setText(tvName, announcer.nickname);
				UIHelper.setText(tvDesp, announcer.announcer_position);
				UIHelper.setText(tvAlbumNum,UIHelper.getFriendlyNumStr( AnnouncerMore.this.getContext(),announcer.released_album_count + ""));
				UIHelper.setText(tvFansNum,UIHelper.getFriendlyNumStr( AnnouncerMore.this.getContext(),announcer.follower_count + ""));

				String imageUrl = announcer.avatar_url;
				if ("".equals(imageUrl)) {
					ivAnnouncer
							.setImageResource(R.drawable.ximalaya_image_default_01);
				} else {
					ImgLoader.displayForListViewItem(ivAnnouncer,
							imageUrl,
							R.drawable.ximalaya_image_default_01);
				}

				return v;
			}

		};
		return baseListAdapter;
	}

	@Override
	protected void initData() {
		
		// Row taps are caught on each row's root view through the adapter, which is why
		// onItemClick is empty; insidePosition indexes mList directly.
		mAdapter.setOnInsideClickListener(R.id.ll_root, new BaseListAdapter.OnInsideClickListener() {
			
			@Override
			public void onClick(View v, View insideView, int insidePosition, Object data) {
				AnnouncerDetail.startMeAnnouncer(getActivity(),mList.get(insidePosition));
			}
		});
		onRefresh();
	}

	@Override
	public void initView(View rootView) {
		// Every later fetch uses listId, so initView must run before initData calls onRefresh.
		listId = getArguments().getString(KEY_ID);
		title = getArguments().getString(KEY_TITLE);

		TextView tvTitle = (TextView) rootView
				.findViewById(R.id.ximalaya_top_tv);
		ImageView ivBack = (ImageView) rootView
				.findViewById(R.id.ximalaya_back_img);

		UIHelper.setText(tvTitle, title);

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	protected void refresh() {
	}

	@Override
	protected void loadMore() {
		// The page is advanced before the fetch, so getAnnouncers captures the new page and the
		// current list size as its base.
		page++;
		getAnnouncers(listId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Resetting to page 1 before the fetch makes base 0, so the first result replaces the
		// whole list.
		page = 1;
		getAnnouncers(listId);
	}


	@Override
	protected int getLayoutId() {
		// This layout carries the title bar whose text and back button initView looks up.
		return R.layout.ximalaya_base_list_fragment_with_title_playbar;
	}

}
