/*
 * Shows announcer categories, each row carrying up to three sample announcers. onRefresh calls
 * getAnnouncerCategory, whose reply rebuilds mList with one AnnouncerHead per category. For each
 * row it then calls getAnnouncer with that row's index, and each of those replies fills the row's
 * announcer slots and notifies the adapter. So rows first appear with only their category data and
 * fill in as the per-category replies arrive. initData wires the avatars and the more area of each
 * row to open AnnouncerDetail or AnnouncerMore, then starts the first load, and the list never
 * pages.
 */
package sona.source.ximalaya.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.ImgLoader;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean;
import com.quavitia.source.bean.XimalayBean.AnnouncerCategory;
import com.quavitia.source.bean.XimalayBean.AnnouncerHead;
import com.quavitia.source.bean.XimalayBean.AnnouncerList;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.source.task.XimalayaTask.Method;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;

public class MainAnnouncer extends BaseListFragment<AnnouncerHead> {

	/**
	 * Holds one entry per category, in the order the server returned them; a getAnnouncer reply
	 * finds its row only by this index.
	 */
	private ArrayList<AnnouncerHead> mList = new ArrayList<AnnouncerHead>();

	@Override
	protected void refresh() {
		// TODO 刷新接口
	}

	// 根据分类 id 获取主播列表
	public void getAnnouncer(final AnnouncerCategory category,
			final int position) {
		new XimalayaTask<AnnouncerList>(getActivity(), Method.AnnouncerList,

		new CCallBack<AnnouncerList>() {

			public void handleResult(boolean isCache, AnnouncerList albumList) {

				if (albumList != null) {
					if (albumList.announcers != null) {
						// Fills the slots in order from the first three announcers. With 5
						// returned, slots 1 to 3 get entries 0 to 2. With 2 returned, only slots 1
						// and 2 change. An empty or null list leaves every slot as it was.
						if (albumList.announcers.size() == 1) {
							mList.get(position).setAnnouncer1(
									albumList.announcers.get(0));
						} else if (albumList.announcers.size() == 2) {
							mList.get(position).setAnnouncer1(
									albumList.announcers.get(0));
							mList.get(position).setAnnouncer2(
									albumList.announcers.get(1));
						} else if (albumList.announcers.size() >= 3) {
							mList.get(position).setAnnouncer1(
									albumList.announcers.get(0));
							mList.get(position).setAnnouncer2(
									albumList.announcers.get(1));
							mList.get(position).setAnnouncer3(
									albumList.announcers.get(2));
						}
					} else {
						// 服務器沒返回專題列表
					}
				} else {
					// 服務器沒返回數據
				}
				// The adapter is notified and loading is marked finished after every reply, even
				// when no slot changed.
				mAdapter.notifyDataSetChanged();
				onLoadFinishHasMore(false);
			}

			@Override
			public void onCache(AnnouncerList albumList) {
				handleResult(true, albumList);
			}

			@Override
			public void onFinish(AnnouncerList albumList) {
				handleResult(false, albumList);
			}

			@Override
			public void onFailure(int errno, String strMsg) {
				mAdapter.notifyDataSetChanged();
				onLoadFinishHasMore(false);
			}
		}

		).executeOnExecutor(Executors.newCachedThreadPool(),
				category.id + "", "1", "1" , "3");
	}

	// 获取主播类别
	public void getAnnouncerCategory() {
		new XimalayaTask<ArrayList<AnnouncerCategory>>(getActivity(),
				Method.AnnouncerCategory,

				new CCallBack<ArrayList<AnnouncerCategory>>() {

					// Clears first so that a cache reply followed by a network reply rebuilds the
					// rows instead of doubling them. The adapter is notified here once the rows
					// are rebuilt, and again as each getAnnouncer reply arrives.
					public void handleResult(boolean isCache,
							ArrayList<AnnouncerCategory> cityList) {

						mList.clear();
						if (cityList != null) {
							for (int i = 0; i < cityList.size(); i++) {
								// AnnouncerHead is an inner class of XimalayBean, so it needs an
								// enclosing instance; a new one is made for each row.
								AnnouncerHead item = new XimalayBean().new AnnouncerHead();
								item.setId(cityList.get(i).id + "");
								item.setName(cityList.get(i).vcategory_name);

								mList.add(item);

								// Sends one more request per category, each on its own cached
								// thread pool. A cache reply followed by a network reply runs this
								// loop twice and issues the whole set again.
								getAnnouncer(cityList.get(i), i);
							}
						} else {
							// 服務器沒返回頻道列表
						}
						mAdapter.notifyDataSetChanged();
						onLoadFinishHasMore(false);
					}

					@Override
					public void onCache(ArrayList<AnnouncerCategory> cityList) {
						handleResult(true, cityList);
					}

					@Override
					public void onFinish(ArrayList<AnnouncerCategory> cityList) {
						handleResult(false, cityList);
					}

					@Override
					public void onFailure(int errno, String strMsg) {
						onLoadFinishHasMore(false);
					}
				}

				).executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	protected void loadMore() {
		// No pageable
	}

	@Override
	protected BaseListAdapter<AnnouncerHead> initAdapter() {
		return new BaseListAdapter<AnnouncerHead>(getActivity(), mList) {
			@Override
			public View bindView(int position, View convertView, ViewGroup parent) {

				int layoutId = R.layout.ximalaya_announcer_category;

				// A recycled row is reused only when it carries a tag; otherwise a new row is
				// inflated.
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(layoutId, null);
				}

				AnnouncerHead announcer = mList.get(position);

				TextView tv_category = ViewHolder.get(convertView,
						R.id.tv_category);
				TextView tv_announcer1 = ViewHolder.get(convertView,
						R.id.tv_announcer1);
				TextView tv_announcer2 = ViewHolder.get(convertView,
						R.id.tv_announcer2);
				TextView tv_announcer3 = ViewHolder.get(convertView,
						R.id.tv_announcer3);
				ImageView iv_announcer1_img = ViewHolder.get(convertView,
						R.id.iv_announcer1);
				ImageView iv_announcer2_img = ViewHolder.get(convertView,
						R.id.iv_announcer2);
				ImageView iv_announcer3_img = ViewHolder.get(convertView,
						R.id.iv_announcer3);

				// Each slot either shows its announcer or is cleared to empty text and the default
				// image. The clearing matters because a recycled row can still show another
				// category's announcers.
				if (announcer != null) {
					UIHelper.setText(tv_category, announcer.vcategory_name);
					if (announcer.getAnnouncer1() != null) {
						UIHelper.setText(tv_announcer1,
								announcer.getAnnouncer1().nickname);
						ImgLoader.displayForListViewItem(
								iv_announcer1_img,
								announcer.getAnnouncer1().avatar_url,
								R.drawable.ximalaya_image_default_album_s);
					} else {
						tv_announcer1.setText("");
						ImgLoader.displayForListViewItem(iv_announcer1_img, null, R.drawable.ximalaya_image_default_album_s);
					}
					if (announcer.getAnnouncer2() != null) {
						UIHelper.setText(tv_announcer2,
								announcer.getAnnouncer2().nickname);
						ImgLoader.displayForListViewItem(
								iv_announcer2_img,
								announcer.getAnnouncer2().avatar_url,
								R.drawable.ximalaya_image_default_album_s);
					} else {
						tv_announcer2.setText("");
						ImgLoader.displayForListViewItem(iv_announcer2_img, null, R.drawable.ximalaya_image_default_album_s);
					}
					if (announcer.getAnnouncer3() != null) {
						UIHelper.setText(tv_announcer3,
								announcer.getAnnouncer3().nickname);
						ImgLoader.displayForListViewItem(
								iv_announcer3_img,
								announcer.getAnnouncer3().avatar_url,
								R.drawable.ximalaya_image_default_album_s);
					} else {
						tv_announcer3.setText("");
						ImgLoader.displayForListViewItem(iv_announcer3_img, null, R.drawable.ximalaya_image_default_album_s);
					}
				}
				return convertView;
			}
		};
	}

	@Override
	protected void initData() {

		// The position passed is the row index. The null checks make taps on a slot with no
		// announcer yet do nothing.
		mAdapter.setOnInsideClickListener(R.id.iv_announcer1,
				new BaseListAdapter.OnInsideClickListener() {
					@Override
					public void onClick(View v, View in, int postion, Object data) {

						if (mList.get(postion) != null
								&& mList.get(postion).getAnnouncer1() != null) {
							AnnouncerDetail.startMeAnnouncer(getActivity(),
									mList.get(postion).getAnnouncer1());
						}

					}
				});

		mAdapter.setOnInsideClickListener(R.id.iv_announcer2,
				new BaseListAdapter.OnInsideClickListener() {
					@Override
					public void onClick(View v, View in, int postion, Object data) {
						if (mList.get(postion) != null
								&& mList.get(postion).getAnnouncer2() != null) {
							AnnouncerDetail.startMeAnnouncer(getActivity(),
									mList.get(postion).getAnnouncer2());
						}
					}
				});

		mAdapter.setOnInsideClickListener(R.id.iv_announcer3,
				new BaseListAdapter.OnInsideClickListener() {
					@Override
					public void onClick(View v, View in, int postion, Object data) {
						if (mList.get(postion) != null
								&& mList.get(postion).getAnnouncer3() != null) {
							AnnouncerDetail.startMeAnnouncer(getActivity(),
									mList.get(postion).getAnnouncer3());
						}
					}
				});

		// Opens the full announcer list for the category, using the id and name set on the row in
		// getAnnouncerCategory.
		mAdapter.setOnInsideClickListener(R.id.ll_more,
				new BaseListAdapter.OnInsideClickListener() {
					@Override
					public void onClick(View v, View in, int position,
							Object data) {
						AnnouncerMore.startMeAnnouncerList(getActivity(),
								mList.get(position).getId(), mList
										.get(position).getName());
					}
				});
		// The listeners are attached before the first load, so rows are clickable as soon as they
		// are drawn.
		onRefresh();
	}

	@Override
	public void initView(View view) {
		// Uses a transparent selector because taps on the whole row do nothing; the inside
		// listeners set in initData handle every click.
		mListView.setSelector(R.drawable.arn_base_list_transparent_background);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Each refresh rebuilds every row from a new category request, which then issues the
		// per-category requests again.
		getAnnouncerCategory();
	}
}
