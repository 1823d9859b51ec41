/*
 * Shows a paged list of recommended columns below a header of up to three ranking cards, and opens
 * a column or a ranking when it is tapped. onRefresh resets the page counter, bumps a request
 * generation and calls loadMore. loadMore fetches the ranking cards only for the first page, then
 * requests the next page of columns. Each column request remembers its page and generation, so
 * replies from an older refresh are dropped and later pages append to mList, which the adapter
 * shares. initView captures the header views once into parallel arrays indexed 0 to 2, and the
 * ranking callback fills them in.
 */
package sona.source.ximalaya.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.BaseListAdapter.OnInsideClickListener;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.ImgLoader;
import arn.utils.NotProguard;
import arn.utils.StringUtils;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean.Column;
import com.quavitia.source.bean.XimalayBean.ColumnsInfo;
import com.quavitia.source.bean.XimalayBean.RankIndex;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.source.task.XimalayaTask.Method;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;

@NotProguard
public class MainRecommend extends BaseListFragment<Column> {
	/**
	 * Parallel arrays: slot i in each holds one view of the i-th ranking card. initView fills them
	 * and getRankRadios writes to them, and their size of three caps how many rankings are shown.
	 */
	View mRandHolder[] = new View[3];
	ImageView mRankCover[] = new ImageView[3];
	TextView mRankName[] = new TextView[3];
	TextView mRankFirstTitle[] = new TextView[3];
	TextView mRankSecondTitle[] = new TextView[3];

	/**
	 * Backing list for the adapter; it is cleared only when page 1 arrives and is appended to for
	 * later pages.
	 */
	ArrayList<Column> mList = new ArrayList<>();
	/**
	 * Number of the last page requested; 0 means nothing has been requested since the last
	 * refresh. loadMore increments it before each request, so the first request asks for page 1.
	 */
	int page = 0;
	/**
	 * Incremented on every refresh; a column reply whose captured generation no longer matches is
	 * ignored, so a slow reply from before a refresh cannot mix into the new list.
	 */
	int mRequestGeneration = 0;

	@Override
	protected BaseListAdapter<Column> initAdapter() {
		return new BaseListAdapter<Column>(getActivity(), mList) {

			@Override
			public View bindView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused only when it carries a tag; otherwise a fresh row is
				// inflated.
				int id = R.layout.ximalaya_item_special_list;
				if (convertView == null || convertView.getTag() == null)
					convertView = inflater.inflate(id, null);
				Column item = list.get(position);

				ImageView cover = ViewHolder.get(convertView, R.id.cover);
				TextView name = ViewHolder.get(convertView, R.id.name);
				TextView subtitle = ViewHolder.get(convertView, R.id.subtitle);
				TextView desc = ViewHolder.get(convertView, R.id.desc);

				ImgLoader.displayForListViewItem(cover, item.cover_url_small, R.drawable.ximalaya_image_default_album_s);
				UIHelper.setText(name, item.column_title);
				UIHelper.setText(subtitle, item.column_sub_title);
				UIHelper.setText(desc, item.column_foot_note);
				return convertView;
			}
		};
	}

	@Override
	protected void initData() {
		// A tap on the album item inside a row is mapped by position into mList:
		// column_content_type 1 opens the column as albums, and any other value opens it as
		// tracks.
		mAdapter.setOnInsideClickListener(R.id.recommend_album_item, new OnInsideClickListener() {

			@Override
			public void onClick(View btnWithTag, View containerView, int position, Object object) {
				String columnId = mList.get(position).id;
				String columnTitle = mList.get(position).column_title;
				int columnType = mList.get(position).column_content_type;
				logger.i("columnId=" + columnId + ", columnTile=" + columnTitle + ", columnType=" + columnType);
				if (columnType == 1) {
					Subject.startMeAlbums(getActivity(), columnTitle, columnId);
				} else {
					Subject.startMeTracks(getActivity(), columnTitle, columnId);
				}
			}
		});
		// Starts the first load only after the tap listener is in place.
		onRefresh();
	}

	@Override
	public void initView(View root) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.ximalaya_recommend_header, null);
		mRandHolder[0] = v.findViewById(R.id.top_program_holder1);
		mRandHolder[1] = v.findViewById(R.id.top_program_holder2);
		mRandHolder[2] = v.findViewById(R.id.top_program_holder3);

		mRankCover[0] = (ImageView) v.findViewById(R.id.top_program1).findViewById(R.id.rank_img);
		mRankCover[1] = (ImageView) v.findViewById(R.id.top_program2).findViewById(R.id.rank_img);
		mRankCover[2] = (ImageView) v.findViewById(R.id.top_program3).findViewById(R.id.rank_img);

		mRankName[0] = (TextView) v.findViewById(R.id.top_program1).findViewById(R.id.title);
		mRankName[1] = (TextView) v.findViewById(R.id.top_program2).findViewById(R.id.title);
		mRankName[2] = (TextView) v.findViewById(R.id.top_program3).findViewById(R.id.title);

		mRankFirstTitle[0] = (TextView) v.findViewById(R.id.top_program1).findViewById(R.id.first_title);
		mRankFirstTitle[1] = (TextView) v.findViewById(R.id.top_program2).findViewById(R.id.first_title);
		mRankFirstTitle[2] = (TextView) v.findViewById(R.id.top_program3).findViewById(R.id.first_title);

		mRankSecondTitle[0] = (TextView) v.findViewById(R.id.top_program1).findViewById(R.id.second_title);
		mRankSecondTitle[1] = (TextView) v.findViewById(R.id.top_program2).findViewById(R.id.second_title);
		mRankSecondTitle[2] = (TextView) v.findViewById(R.id.top_program3).findViewById(R.id.second_title);

		// Added as a list header so the ranking cards scroll together with the columns.
		mListView.addHeaderView(v);
	}

	@Override
	protected void refresh() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void loadMore() {
		// Rankings load only with the first page, so paging further does not reload the header.
		if (page == 0) {
			getRankRadios();
		}
		// Traced: after a refresh page is 0, so the rankings load, page becomes 1 and page 1 is
		// requested; the next call makes page 2 without touching the rankings.
		page++;
		getRecommendList();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		page = 0;
		// Must change before loadMore so that replies from requests already in flight are treated
		// as stale.
		mRequestGeneration++;
		loadMore();
	}

	private void getRankRadios() {
		new XimalayaTask<ArrayList<RankIndex>>(getActivity(), Method.RanksIndexList, new CCallBack<ArrayList<RankIndex>>() {

			public void handleResult(boolean is_from_cache, ArrayList<RankIndex> result) {
				if (result != null) {
					// At most three rankings fit: i stops at 2 or at the end of the result,
					// whichever comes first, and a shorter result leaves the remaining cards
					// unchanged.
					for (int i = 0; i < result.size() && i <= 2; i++) {
						final RankIndex item = result.get(i);
						ImgLoader.display(mRankCover[i], item.cover_url);
						UIHelper.setText(mRankName[i], item.rank_title);

						if (item.index_rank_items != null && item.index_rank_items.size() > 0) {
							// The top two entries are shown with their rank number in front, e.g.
							// "1 " plus the first title; with only one entry the second line keeps
							// whatever it showed before.
							String first = "1 " + item.index_rank_items.get(0).title;
							UIHelper.setText(mRankFirstTitle[i], first);

							if (item.index_rank_items.size() > 1) {
								String second = "2 " + item.index_rank_items.get(1).title;
								UIHelper.setText(mRankSecondTitle[i], second);
							}
						}

						// Copied into finals so each card's listener keeps the key, title and type
						// of its own ranking; content type "album" opens the album ranking, and
						// anything else opens the track ranking.
						final String contentType = item.rank_content_type;
						final String id = item.rank_key;
						final String title = item.rank_title;
						mRandHolder[i].setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (StringUtils.isEquals(contentType, "album"))
									AlbumViewPager.startRankAlbums(getActivity(), id, title);
								else
									Tracks.startMeTracks(getActivity(), id, title);
							}
						});
					}
				}
			}

			@Override
			public void onCache(ArrayList<RankIndex> result) {
				// Cached and network results take the same path, so a card may be filled twice,
				// first from the cache.
				handleResult(true, result);
			}

			@Override
			public void onFinish(ArrayList<RankIndex> result) {
				handleResult(false, result);
			}

			@Override
			public void onFailure(int statusCode, String content) {
			}
		}).executeOnExecutor(Executors.newCachedThreadPool());
	}

	private void getRecommendList() {
		// Captured at send time because page and mRequestGeneration may change before the reply
		// arrives.
		final int requestPage = page;
		final int generation = mRequestGeneration;
		// The request passes the page number and a page size of 20, both as strings.
		new XimalayaTask<ColumnsInfo>(getActivity(), Method.ColumnQualityList, new CCallBack<ColumnsInfo>() {

			public void handleResult(boolean is_from_cache, ColumnsInfo result) {
				if (generation != mRequestGeneration) {
					return;
				}
				// Cached data is used only for page 1. For later pages only the network reply
				// counts, so a page is never appended once from the cache and again from the
				// network.
				if (requestPage == 1 || !is_from_cache) {
					if (result != null && result.columns != null) {
						// 第一页，直接赋值
						if (requestPage == 1) {
							mList.clear();
						}
						mList.addAll(result.columns);
						mAdapter.notifyDataSetChanged();
						// More pages exist while current_page is below total_page: page 2 of 5
						// keeps paging, and page 5 of 5 stops.
						onLoadFinishHasMore(result.current_page < result.total_page);
					} else {
						// A missing body or column list ends paging.
						onLoadFinishHasMore(false);
					}
				}
			}

			@Override
			public void onCache(ColumnsInfo result) {
				handleResult(true, result);
			}

			@Override
			public void onFinish(ColumnsInfo result) {
				handleResult(false, result);
			}

			@Override
			public void onFailure(int statusCode, String content) {
				// A failed request ends paging and leaves the list as it was.
				onLoadFinishHasMore(false);
			}
		}).executeOnExecutor(Executors.newCachedThreadPool(), page + "", "" + 20);
	}
}
