/*
 * Lists live radio stations of one of five kinds, chosen by an int in the fragment arguments that
 * the getBundleRadio factories build. initView reads the kind and an optional province or city
 * code. onRefresh sets page to 0 and calls loadMore, which raises it, so the first request is
 * always for page 1. getRadioData chooses by kind between a paged list by type (nation, province,
 * net), a ranked list, and a paged list by city code. Replies fill mList, which the adapter
 * renders, and tapping a row plays that station through Utils.playRadio.
 */
package sona.source.ximalaya.ui;

import android.os.Bundle;
import android.view.View;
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
import com.quavitia.source.bean.XimalayBean.Radio;
import com.quavitia.source.bean.XimalayBean.RadiosInfo;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.source.task.XimalayaTask.Method;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;
import sona.source.ximalaya.utils.Utils;

@NotProguard
public class LiveRadio extends BaseListFragment<Radio> {

	///////////////////// Nation : 1 ; Province : 2; Net : 3 ; Rank : 4; Local : 5
	public static final String KEY_RADIO_TYPE = "key_radio_type";
	public static final String KEY_CODE = "key_code";

	/**
	 * These values are stored under KEY_RADIO_TYPE and switched on in getRadioData; province and
	 * local also need a code under KEY_CODE.
	 */
	private static final int TYPE_RADIO_NATION = 1;
	private static final int TYPE_RADIO_PROVINCE = 2;
	private static final int TYPE_RADIO_NET = 3;
	private static final int TYPE_RADIO_RANK = 4;
	private static final int TYPE_RADIO_LOCAL = 5;

	private int radioType;
	private String provinceCityCode;

	/**
	 * The nation, net and rank bundles carry no KEY_CODE, so initView turns the missing code into
	 * an empty string.
	 */
	public static Bundle getBundleRadioNation() {

		Bundle bundle = new Bundle();
		bundle.putInt(KEY_RADIO_TYPE, TYPE_RADIO_NATION);
		return bundle;
	}

	public static Bundle getBundleRadioNet() {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_RADIO_TYPE, TYPE_RADIO_NET);
		return bundle;
	}

	public static Bundle getBundleRadioProvince(String provinceCode) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_RADIO_TYPE, TYPE_RADIO_PROVINCE);
		bundle.putString(KEY_CODE, provinceCode);
		return bundle;
	}

	public static Bundle getBundleRadioRank() {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_RADIO_TYPE, TYPE_RADIO_RANK);
		return bundle;
	}

	public static Bundle getBundleRadioCity(String cityCode) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_RADIO_TYPE, TYPE_RADIO_LOCAL);
		bundle.putString(KEY_CODE, cityCode);
		return bundle;
	}

	/**
	 * Starts at 0 and reaches 1 only through onRefresh calling loadMore; the callbacks compare it
	 * with the page their own request used.
	 */
	int page = 0;

	private ArrayList<Radio> mList = new ArrayList<Radio>();

	@Override
	protected BaseListAdapter<Radio> initAdapter() {
		return new BaseListAdapter<Radio>(getActivity(), mList) {

			@Override
			public View bindView(int position, View view, ViewGroup parent) {

				int layoutId = R.layout.ximalaya_item_live_fm;

				if (view == null || view.getTag() == null) {
					view = inflater.inflate(layoutId, null);
				}

				ImageView iv_instance = ViewHolder.get(view, R.id.fm_img);
				TextView tv_audio = ViewHolder.get(view, R.id.fm_name);
				TextView tv_whoincharge = ViewHolder.get(view,
						R.id.program_name);
				TextView tv_listeners = ViewHolder.get(view, R.id.play_count);

				Radio obj = list.get(position);
				ImgLoader.displayForListViewItem(iv_instance, obj.getCoverUrl(),
						R.drawable.ximalaya_image_default_album_s);
				UIHelper.setText(tv_audio, obj.radio_name);
				UIHelper.setText(tv_whoincharge, "正在直播：" + obj.program_name);
				// A count of 0 or less hides the view. The view is made visible again explicitly
				// because a recycled row may have been hidden before.
				if (obj.radio_play_count > 0) {
					UIHelper.setText(
							tv_listeners,
							UIHelper.getFriendlyNumStr(getContext(),
									obj.radio_play_count));
					tv_listeners.setVisibility(View.VISIBLE);
				} else {
					tv_listeners.setVisibility(View.GONE);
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
		Bundle bundle = getArguments();
		// getInt returns 0 when the key is absent, and 0 matches none of the case constants.
		radioType = bundle.getInt(KEY_RADIO_TYPE);
		provinceCityCode = bundle.getString(KEY_CODE);

		// Replaces a missing code with an empty string so the request always gets a string for its
		// code argument.
		if (provinceCityCode == null) {
			provinceCityCode = "";
		}
	}

	@Override
	protected void loadMore() {
		page++;
		getRadioData();
	}

	@Override
	public void onDestroy() {
		// Callbacks that arrive after this point find mAdapter null and skip their list updates.
		mAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		// Positions outside the loaded list are ignored.
		if (pos < mList.size()) {
			Radio radio = mList.get(pos);
			Utils.playRadio(getActivity(), radio);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Reset to 0, not 1, because loadMore increments before fetching; with 1 here the first
		// request would ask for page 2.
		page = 0;
		loadMore();
	}

	@Override
	protected void refresh() {

	}

	private void getRadioData() {
		final int requestPage = page;
		// Null means no type has been chosen yet, so the fall-through cases below keep any value
		// set by an earlier case.
		String type = null;
		switch (radioType) {

		case TYPE_RADIO_PROVINCE:
			// There is no break, so province falls through the nation and net cases, and their
			// null checks keep "2" until the default branch sends it. Nation ends with "1" and net
			// with "3".
			type = "2";
		case TYPE_RADIO_NATION:
			if (type == null) {
				type = "1";
			}
		case TYPE_RADIO_NET:
			if (type == null) {
				type = "3";
			}
		// any other type is requested without a radio type
		default:
			// 1 - 全国
			// 2 - 省市电台
			// 3 - 网络电台
			new XimalayaTask<RadiosInfo>(getActivity(), Method.LiveRadios,

			new CCallBack<RadiosInfo>() {

				public void handleResult(boolean isCache, RadiosInfo radioInfo) {
					if (mAdapter != null) {
						// Drops replies for a stale page. It also drops cached replies for any
						// page except 1, so only the first page is ever filled from cache.
						if (requestPage != page || (isCache && page != 1)) {
							return;
						}
						if (radioInfo != null) {
							if (radioInfo.radios != null) {
								if (page == 1) {
									mList.clear();
								}
								mList.addAll(radioInfo.radios);
								mAdapter.notifyDataSetChanged();
								// More data is offered only while current_page is below
								// total_page.
								onLoadFinishHasMore(radioInfo.current_page >= radioInfo.total_page ? false
										: true);
							} else {
								// 服務器沒返回頻道列表
								onLoadFinishHasMore(false);
							}
						} else {
							// 服務器沒返回數據
							onLoadFinishHasMore(false);
						}
					}
				}

				public void onCache(RadiosInfo radioInfo) {
					handleResult(true, radioInfo);
				}

				@Override
				public void onFinish(RadiosInfo radioInfo) {
					handleResult(false, radioInfo);
				}

				@Override
				public void onFailure(int errno, String strMsg) {
					onLoadFinishHasMore(false);
				}
			}

			).executeOnExecutor(Executors.newCachedThreadPool(), type,
					provinceCityCode, page + "", "20");
			break;
		case TYPE_RADIO_RANK:

			// The ranked list sends only the size "20" and no page, and it skips the page check
			// used by the other two requests.
			new XimalayaTask<ArrayList<Radio>>(getActivity(),
					Method.RanksRadios,
					new CCallBack<ArrayList<Radio>>() {

						public void handleResult(boolean isCache,
								ArrayList<Radio> radioList) {
							if (mAdapter != null) {
								// Paging is ended before the null check. Each reply, including a
								// null one, stops the loader, and a non-null list replaces every
								// row.
								onLoadFinishHasMore(false);
								if (radioList != null) {
									mList.clear();
									mList.addAll(radioList);
									mAdapter.notifyDataSetChanged();
								}
							}

						}

						@Override
						public void onCache(ArrayList<Radio> radioList) {
							handleResult(true, radioList);
						}

						@Override
						public void onFinish(ArrayList<Radio> radioList) {
							handleResult(false, radioList);

						}

						@Override
						public void onFailure(int errno, String strMsg) {
							if (mAdapter != null) {
								onLoadFinishHasMore(false);
							}
						}
					}).executeOnExecutor(Executors.newCachedThreadPool(), "20");
			break;

		case TYPE_RADIO_LOCAL:
			// The city list sends the code, page and size, and applies the same stale-page and
			// cache rules as the typed list.
			new XimalayaTask<RadiosInfo>(getActivity(),
					Method.LiveGetRadiosByCity,

					new CCallBack<RadiosInfo>() {

						public void handleResult(boolean isCache,
								RadiosInfo radioInfo) {
							if (mAdapter != null) {
								if (requestPage != page || (isCache && page != 1)) {
									return;
								}
								if (radioInfo != null) {
									if (radioInfo.radios != null) {
										if (page == 1) {
											mList.clear();
										}
										mList.addAll(radioInfo.radios);
										mAdapter.notifyDataSetChanged();
										onLoadFinishHasMore(radioInfo.current_page >= radioInfo.total_page ? false
												: true);
									} else {
										// 服務器沒返回頻道列表
										onLoadFinishHasMore(false);
									}
								} else {
									// 服務器沒返回數據
									onLoadFinishHasMore(false);
								}
							}
						}

						@Override
						public void onCache(RadiosInfo radioInfo) {
							handleResult(true, radioInfo);
						}

						@Override
						public void onFinish(RadiosInfo radioInfo) {
							handleResult(false, radioInfo);
						}

						@Override
						public void onFailure(int errno, String strMsg) {
							onLoadFinishHasMore(false);
						}

					}).executeOnExecutor(Executors.newCachedThreadPool(),
					provinceCityCode, page + "", "20");
			break;
		}
	}
}
