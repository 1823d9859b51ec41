/*
 * Shows one list of songs fetched from a remote music API, where the "id" intent extra picks the
 * source: an artist's hot songs, a genre, a chart, daily picks or a keyword search. onCreate reads
 * the extras, and initView wires the list and starts the matching AsyncTask. Each task sends its
 * request on a fresh thread pool, parses the reply through WebServiceApi and fills the shared
 * adapter on the UI thread. Only the search and genre lists page, through the shared currentPage
 * counter that each paging task copies when it is built, and pull-to-refresh reloads the genre and
 * chart lists. Taps turn ActSong rows into SonaSound objects for PoxyService.
 */
package sona.source.xiami.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import arn.ui.adapter.BaseListAdapter;
import arn.utils.ListUtils;

import com.torvato.foundation.xiami.XiamiClient;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;
import com.quavitia.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.xiami.R;
import sona.source.xiami.adapter.ActSongAdapter;
import sona.source.xiami.entity.ActSong;
import sona.source.xiami.utils.WebServiceApi;
import sona.source.xiami.utils.WebServiceImpl;
import sona.source.xiami.widgets.RefreshLoadLayout;

public class PlayListSongActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLoadLayout.OnLoadListener {

	private ListView mListView;
	private RefreshLoadLayout swipeLayout;
    private ActSongAdapter adapter;
	private ArrayList<ActSong> songs;
	/**
	 * Source selector read from the "id" extra; initView, onLoad and onRefresh all switch on it.
	 */
	private int pageId;
	private WebServiceApi server;
	/**
	 * Artist or genre id sent as the "id" request parameter; it defaults to 0 when the extra is
	 * missing.
	 */
	private int listid;
	private String title;
	/**
	 * Chart type passed unchanged as the chart request's "type" parameter.
	 */
	private String type;

	/**
	 * Search keyword, replaced in onCreate by the extra, which may be null, so searchSongTask
	 * checks for null as well as empty.
	 */
	private String inputStr = "";
	/**
	 * Page number, starting at 1, for the two paged sources; paged tasks compare their captured
	 * copy against it to drop stale replies.
	 */
	private int currentPage;

	private void initView() {
		initTitle(title);

		songs = new ArrayList<ActSong>();
		mListView = (ListView) findViewById(R.id.base_contentlist);

		// 底部操作按钮
		ImageButton mode = (ImageButton) findViewById(R.id.base_refreshload_modebtn);
		mode.setOnClickListener(this);
		ImageButton edit = (ImageButton) findViewById(R.id.base_refreshload_alleditbtn);
		edit.setOnClickListener(this);

		swipeLayout = (RefreshLoadLayout) findViewById(R.id.base_swipelayout);

		swipeLayout.setListView(mListView);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);

		// Each case builds the adapter before launching its first fetch, so the task's
		// onPostExecute, which runs later on this main thread, finds it set; the two paged sources
		// also start at page 1.
		switch (pageId) {
		case 124:// 歌手所有热门歌曲
			adapter = new ActSongAdapter(this, songs);
			new getHotSongsTask().executeOnExecutor(Executors.newCachedThreadPool());
			break;
		case 133:// 曲风热门歌曲
			adapter = new ActSongAdapter(this, songs);
			currentPage = 1;
			new getMusicStyleSongsTask().executeOnExecutor(Executors.newCachedThreadPool());
			break;
		case 3:// 歌曲排行
			adapter = new ActSongAdapter(this, songs);
			new getBillboardSongTask().executeOnExecutor(Executors.newCachedThreadPool());
			break;
		case 1:// 每日推荐歌曲
			adapter = new ActSongAdapter(this, songs);
			new getTodaySongsTask().executeOnExecutor(Executors.newCachedThreadPool());
			break;
		case 128:// 搜索歌曲
			adapter = new ActSongAdapter(this, songs);
			currentPage = 1;
			new searchSongTask().executeOnExecutor(Executors.newCachedThreadPool());
			break;
		}

		// The row's more button converts that row and passes it to PoxyService.userClickSoundMore.
		adapter.setOnInsideClickListener(R.id.base_item_morebtn, new BaseListAdapter.OnInsideClickListener() {
			@Override
			public void onClick(View parent, View v, int pos, Object data) {
				SonaSound sound = ActSong.covertTrackXiami((ActSong) adapter.getItem(pos));
				PoxyService.userClickSoundMore(getActivity(), sound);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SonaSound sound = ActSong.covertTrackXiami((ActSong) adapter.getItem(position));
				// A row tap reaches userAddPlaySound only when the conversion returned a non-null
				// sound.
				if (sound != null) {
					PoxyService.userAddPlaySound(PlayListSongActivity.this, sound);
				}
			}
		});

		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Does nothing when the adapter is missing or empty, so the current sounds are never
		// replaced with an empty list.
		if (v.getId() == R.id.base_refreshload_modebtn) {
			// The queue is built from the adapter, so it holds every song shown in the list.
			if (adapter != null && adapter.getCount() > 0) {
				ArrayList<SonaSound> sounds = new ArrayList<SonaSound>();
				for (int i = 0; i < adapter.getCount(); i++) {
					ActSong song = (ActSong) adapter.getItem(i);
					sounds.add(ActSong.covertTrackXiami(song));
				}
				PoxyService.userReplacePlaySounds(this, sounds);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_playlist2);

		// Missing extras fall back to id 1 (daily picks) and list id 0.
		pageId = getIntent().getIntExtra("id", 1);
		listid = getIntent().getIntExtra("listid", 0);
		logger.d("onCreate() called with: " + "listid = [" + listid + "]");

		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		inputStr = getIntent().getStringExtra("inputStr");

		initView();
		// initView has already started the fetch, but startLoading still runs before stopLoading,
		// because onPostExecute is queued on this same main thread and cannot run before onCreate
		// returns.
		startLoading();
	}

	@Override
	public void onLoad() {
		// The counter goes up before the task is built because each paged task copies currentPage
		// into its page field at construction; after page 1, a load asks for page 2. For the other
		// sources the increment starts no request.
		currentPage++;

		if (pageId == 128) {
			new searchSongTask().executeOnExecutor(Executors.newCachedThreadPool());
		} else if (pageId == 133) {
			new getMusicStyleSongsTask().executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	@Override
	public void onRefresh() {
		switch (pageId) {
		case 133:// 曲风热门歌曲
			// Resetting to page 1 makes the reply clear the adapter instead of appending, and it
			// makes any later page still in flight stale.
			currentPage = 1;
			new getMusicStyleSongsTask().executeOnExecutor(Executors.newCachedThreadPool());
			break;
		case 3:// 歌曲排行
			new getBillboardSongTask().executeOnExecutor(Executors.newCachedThreadPool());
			break;
		// Sources without a refresh fetch just stop the spinner.
		default:
			swipeLayout.setRefreshing(false);
			break;
		}
	}

	/**
	 * Loads an artist's hot songs; the reply is appended without clearing, and the task is started
	 * only from initView.
	 */
	protected class getHotSongsTask extends AsyncTask<Void, Void, ArrayList<ActSong>> {
		@Override
		protected ArrayList<ActSong> doInBackground(Void... params) {
			XiamiClient client;
			ArrayList<ActSong> mDatas = null;
			try {
				// One-element array that request fills with the raw reply text.
				String[] responseResults = new String[1];
				client = new XiamiClient();
				try {
					client.request("alibaba.xiami.api.artist.hotSongs.get", new String[] { "id" }, new String[] { listid + "" }, responseResults);
				} finally {
					// Closing in finally releases the client even when request throws; the
					// exception then reaches the outer catch.
					client.close();
				}

				// The parser is created by whichever task first gets this far, then reused by
				// later tasks.
				if (server == null) {
					server = new WebServiceImpl();
				}
				mDatas = server.getBaseSong(responseResults[0], -1);
			} catch (Exception e) {
				logger.e(e.toString());
			}
			return mDatas;
		}

		@Override
		protected void onPostExecute(ArrayList<ActSong> result) {
			super.onPostExecute(result);
			// The spinners and the loading view are reset before the data is checked, so they also
			// stop on failure.
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			stopLoading();
			if (mListView != null && adapter != null) {
				if (result != null && result.size() > 0) {
					songs = result;
					adapter.addAll(songs);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	protected class getMusicStyleSongsTask extends AsyncTask<Void, Void, ArrayList<ActSong>> {
		/**
		 * Captured when the task is constructed, so later changes to currentPage don't alter the
		 * page this task requests or the stale check.
		 */
		private final int page = currentPage;

		@Override
		protected ArrayList<ActSong> doInBackground(Void... params) {
			XiamiClient client;
			ArrayList<ActSong> mDatas = null;
			try {
				String[] responseResults = new String[1];
				client = new XiamiClient();
				try {
					// Asks for page "page" of genre listid, at 20 songs per page.
					client.request("alibaba.xiami.api.tag.genre.song.get", new String[] { "id", "limit", "page", "type" },
							new String[] { listid + "", "20", page + "", "1" }, responseResults);
				} finally {
					client.close();
				}

				if (server == null) {
					server = new WebServiceImpl();
				}
				mDatas = server.getMusicStyleSongs(responseResults[0]);
			} catch (Exception e) {
				logger.i(e.toString());
			}
			return mDatas;
		}

		@Override
		protected void onPostExecute(ArrayList<ActSong> result) {
			super.onPostExecute(result);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			stopLoading();
			// Drops stale replies: if a refresh reset currentPage to 1 while page 3 was loading,
			// the page 3 reply is ignored.
			if (page != currentPage) {
				return;
			}

			if (mListView != null && adapter != null) {
				if (result != null && result.size() > 0) {
					songs = result;
					// Page 1 replaces the list; later pages append to it.
					if (page == 1) {
						adapter.clear();
					}
					adapter.addAll(songs);
					adapter.notifyDataSetChanged();
				}
			}
			// An empty or failed page rolls the counter back: a load that moved it from 2 to 3 and
			// got nothing leaves it at 2, so the next load asks for page 3 again.
			if (ListUtils.isEmpty(result)) {
				currentPage = currentPage - 1;
			}
		}
	}

	/**
	 * Fetches the chart selected by type; clearing before adding lets a refresh replace the list
	 * rather than duplicate it.
	 */
	protected class getBillboardSongTask extends AsyncTask<Void, Void, ArrayList<ActSong>> {
		@Override
		protected ArrayList<ActSong> doInBackground(Void... params) {
			XiamiClient client;
			ArrayList<ActSong> mDatas = null;
			try {
				String[] responseResults = new String[1];
				client = new XiamiClient();
				try {
					client.request("alibaba.xiami.api.rank.songs.get", new String[] { "type" }, new String[] { type }, responseResults);
				} finally {
					client.close();
				}

				if (server == null) {
					server = new WebServiceImpl();
				}
				mDatas = server.getBaseSong(responseResults[0], -1);
			} catch (Exception e) {
				logger.e(e.toString());
			}
			return mDatas;
		}

		@Override
		protected void onPostExecute(ArrayList<ActSong> result) {
			super.onPostExecute(result);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			stopLoading();

			if (mListView != null && adapter != null) {
				if (result != null && result.size() > 0) {
					songs = result;
					adapter.clear();
					adapter.addAll(songs);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	protected class getTodaySongsTask extends AsyncTask<Void, Void, ArrayList<ActSong>> {
		@Override
		protected ArrayList<ActSong> doInBackground(Void... params) {
			XiamiClient client;
			ArrayList<ActSong> mDatas = null;
			try {
				String[] responseResults = new String[1];
				client = new XiamiClient();
				try {
					// Daily picks need no parameters, so both the name and value arrays are null.
					client.request("alibaba.xiami.api.recommend.dailySongs.get", null, null, responseResults);
				} finally {
					client.close();
				}

				if (server == null) {
					server = new WebServiceImpl();
				}
				mDatas = server.getBaseSong(responseResults[0], -1);
			} catch (Exception e) {
				logger.e("getSongTask" + e.toString());
			}
			return mDatas;
		}

		@Override
		protected void onPostExecute(ArrayList<ActSong> result) {
			super.onPostExecute(result);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			stopLoading();

			if (mListView != null && adapter != null) {
				if (result != null && result.size() > 0) {
					songs = result;
					adapter.addAll(songs);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Keyword search, paged 20 at a time like the genre task, with the same stale-reply check and
	 * page rollback.
	 */
	protected class searchSongTask extends AsyncTask<Void, Void, ArrayList<ActSong>> {
		private final int page = currentPage;

		@Override
		protected ArrayList<ActSong> doInBackground(Void... params) {
			XiamiClient client;
			ArrayList<ActSong> mDatas = null;
			try {
				// A null or empty keyword sends no request; the null result then rolls currentPage
				// back in onPostExecute.
				if (inputStr != null && !inputStr.equals("")) {
					String[] responseResults = new String[1];
					client = new XiamiClient();
					try {
						client.request("alibaba.xiami.api.search.songs.get", new String[] { "key", "limit", "page" }, new String[] { inputStr, "20", page + "" }, responseResults);
					} finally {
						client.close();
					}

					if (server == null) {
						server = new WebServiceImpl();
					}
					mDatas = server.searchSong(responseResults[0], -1);
				}
			} catch (Exception e) {
				logger.e(e.toString());
			}
			return mDatas;
		}

		@Override
		protected void onPostExecute(ArrayList<ActSong> result) {
			super.onPostExecute(result);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			stopLoading();
			if (page != currentPage) {
				return;
			}

			// Only a non-empty reply touches the adapter, and page 1 replaces earlier results.
			if (mListView != null && adapter != null && result != null && result.size() > 0) {
				songs = result;
				if (page == 1) {
					adapter.clear();
				}
				adapter.addAll(songs);
				adapter.notifyDataSetChanged();
			}
			if (result == null || result.size() == 0) {
				currentPage = currentPage - 1;
			}
		}
	}

}
