/*
 * Shows one of several Xiami listings in a grid, chosen by the integer "id" extra: collections,
 * albums, a promoted collection list, a ranked album list, search results by tag or album, an
 * artist's albums, or music styles. initView picks a matching adapter and starts the first
 * background fetch. The swipe layout then drives onRefresh (back to page 1) and onLoad (next
 * page). Every fetch is an AsyncTask that calls XiamiClient off the UI thread, parses the response
 * through WebServiceApi and, in onPostExecute, merges the items into the adapter's list. Tapping a
 * cell opens a detail or song-list screen for that item.
 */
package sona.source.xiami.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.torvato.foundation.xiami.XiamiClient;
import com.quavitia.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.xiami.R;
import sona.source.xiami.adapter.AlbumGridAdapter;
import sona.source.xiami.adapter.CollectionGridAdapter;
import sona.source.xiami.adapter.MusicStyleGridAdapter;
import sona.source.xiami.entity.XiamiAlbum;
import sona.source.xiami.entity.XiamiCollection;
import sona.source.xiami.entity.XiamiMusicStyle;
import sona.source.xiami.utils.WebServiceApi;
import sona.source.xiami.utils.WebServiceImpl;
import sona.source.xiami.widgets.RefreshLoadLayout;

/**
 * Acts as its own refresh and load-more listener, so the paging state in currentPage is shared by
 * every task this class starts.
 */
public class GridListActivity extends BaseAppCompatActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		RefreshLoadLayout.OnLoadListener {

	private GridView gridView;
	/**
	 * Concrete type depends on typeId: CollectionGridAdapter, AlbumGridAdapter or
	 * MusicStyleGridAdapter; the item-click handler and the tasks cast to the type that initView
	 * chose for the same typeId.
	 */
	private BaseAdapter adapter;
	/**
	 * Parser for raw responses, created lazily the first time any task finds it null and reused by
	 * later tasks.
	 */
	private WebServiceApi server;
	/**
	 * Last page of results received; the adapter's own list holds the accumulated items that are
	 * displayed.
	 */
	private ArrayList<XiamiAlbum> albums;
	private ArrayList<XiamiCollection> collections;
	private ArrayList<XiamiMusicStyle> musicStyles;
	private RefreshLoadLayout swipeLayout;
	/**
	 * url is the API method name passed to XiamiClient.request by every task except the recommend
	 * task; inputStr is the search key used only by the two search tasks.
	 */
	private String url, inputStr = "";
	/**
	 * Selects both the adapter and the fetch task; any value outside the handled cases leaves
	 * adapter null and starts no fetch.
	 */
	private int typeId;
	/**
	 * 1-based page number of the most recent request; raised by onLoad, reset by onRefresh, and
	 * lowered again when a request returns nothing.
	 */
	private int currentPage = 1;
	private String title;
	/**
	 * Sent as the "id" parameter only by getArtistAlbumsTask; defaults to 1 when the extra is
	 * missing.
	 */
	private int listid;// 歌手id
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_gridlist);
		// Missing "id" or "listid" extras fall back to 1, while missing string extras leave url,
		// title and inputStr null.
		typeId = getIntent().getIntExtra("id", 1);
		listid = getIntent().getIntExtra("listid", 1);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		inputStr = getIntent().getStringExtra("inputStr");// 搜索的内容
		initView();
	}

	/**
	 * Must run after setContentView, since every view lookup here depends on the inflated
	 * xiami_gridlist layout.
	 */
	private void initView() {
		initTitle(title);
		gridView = (GridView) findViewById(R.id.base_grid);
		findViewById(R.id.base_sticky).setVisibility(View.GONE);

		swipeLayout = (RefreshLoadLayout) findViewById(R.id.base_swipelayout);
		// The refresh layout is given the grid so its load-more callback can be tied to this grid.
		swipeLayout.setGridView(gridView);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);

		// Each branch pairs an adapter with the task whose parsed type that adapter holds, and
		// starts the first page with currentPage still 1.
		switch (typeId) {
		case 104:
			adapter = new CollectionGridAdapter(this, collections);
			new getCollectionTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 121:
			adapter = new AlbumGridAdapter(this, albums);
			new getAlbumsTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 125:// 推广标签(推荐)
			adapter = new CollectionGridAdapter(this, collections);
			new getRecommendCollectionTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 127:// 华语排行榜
			adapter = new AlbumGridAdapter(this, albums);
			new getRankAlbumsTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 130:// 根据标签搜索
			adapter = new CollectionGridAdapter(this, collections);
			new searchCollectionTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 132:// 曲风列表
			// Music styles are laid out in two columns; every other type keeps the layout's column
			// count.
			gridView.setNumColumns(2);
			adapter = new MusicStyleGridAdapter(this, musicStyles);
			new getMusicStyleTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 129:// 根据专辑搜索
			adapter = new AlbumGridAdapter(this, albums);
			new searchAlbumTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 118:// 根据歌手列出专辑
			adapter = new AlbumGridAdapter(this, albums);
			new getArtistAlbumsTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		default:
			break;
		}
		// Set after the switch so the grid receives whichever adapter was chosen, which is null
		// for an unhandled typeId.
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These locals shadow the fields listid and title, so the values built here never
				// change what getArtistAlbumsTask sends.
				String listid, title;
				switch (typeId) {
				// The case groups here must match the adapter choice in initView, or the casts
				// below fail with ClassCastException.
				case 104:
				case 125:// 推广标签(推荐)
				case 130:// 搜索标签
					XiamiCollection collection = ((CollectionGridAdapter) adapter)
							.getDataList().get(position);
					listid = collection.getListid() + "";
					title = collection.getCollectname();
					// Collections open CollectionDetailActivity with 123 and the collection-detail
					// method; albums below use 119 and the album-detail method, and the numbers
					// are passed through as they are.
					CollectionDetailActivity.startMe(GridListActivity.this,
							123, listid,
							"alibaba.xiami.api.collect.detail.get", title);
					break;
				case 121:
				case 127:
				case 129:
				case 118:// 根据歌手列出专辑
					XiamiAlbum album = ((AlbumGridAdapter) adapter)
							.getDataList().get(position);
					listid = album.getAlbumid() + "";
					title = album.getAlbumname();
					CollectionDetailActivity.startMe(GridListActivity.this,
							119, listid,
							"alibaba.xiami.api.album.detail.get", title);
					break;
				case 132:
					XiamiMusicStyle musicStyle = ((MusicStyleGridAdapter) adapter)
							.getDataList().get(position);
					// Music styles open a song list instead, passing 133 as that screen's "id" and
					// the style's id as its "listid".
					intent = new Intent(GridListActivity.this,
							PlayListSongActivity.class);
					intent.putExtra("title", musicStyle.getName());
					intent.putExtra("id", 133);
					intent.putExtra("listid", musicStyle.getId());
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onLoad() {
		// Each task copies currentPage when it is created, so this value is the page requested.
		currentPage++;
		// Type 132 has no case here, so pulling to load more on the style list only bumps
		// currentPage and starts no request.
		switch (typeId) {
		case 104:
			new getCollectionTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 121:
			new getAlbumsTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 125:// 推广标签(推荐)
			new getRecommendCollectionTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 127:// 华语排行榜
			new getRankAlbumsTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 130:// 根据标签搜索
			new searchCollectionTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 129:// 根据专辑搜索
			new searchAlbumTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 118:// 根据歌手列出专辑
			new getArtistAlbumsTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		default:
			break;
		}
	}

	/**
	 * Resets paging and refetches the first page; the task's page == 1 branch then clears the old
	 * items before adding the new ones.
	 */
	@Override
	public void onRefresh() {
		currentPage = 1;
		switch (typeId) {
		case 132:// 曲风列表
			new getMusicStyleTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 104:
			new getCollectionTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 121:
			new getAlbumsTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 125:// 推广标签(推荐)
			new getRecommendCollectionTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 127:// 华语排行榜
			new getRankAlbumsTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 130:// 根据标签搜索
			new searchCollectionTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 129:// 根据专辑搜索
			new searchAlbumTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		case 118:// 根据歌手列出专辑
			new getArtistAlbumsTask().executeOnExecutor(Executors
					.newCachedThreadPool());
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches one page of 15 collections through url; the other paged tasks below follow the same
	 * request, discard and merge steps with different parameters.
	 */
	protected class getCollectionTask extends
			AsyncTask<Void, Void, ArrayList<XiamiCollection>> {
		/**
		 * Copied from currentPage on the UI thread when the task is constructed, so later changes
		 * to currentPage do not alter the page this task asks for.
		 */
		private final int page = currentPage;
		@Override
		protected ArrayList<XiamiCollection> doInBackground(Void... voids) {
			ArrayList<XiamiCollection> collections = null;
			try {
				// params and values are matched by index: description=0, limit=15, page=page.
				String[] params = { "description", "limit", "page" };
				String[] values = { "0", "15", "" + page };
				String[] result = new String[1];
				XiamiClient client = new XiamiClient();
				// The inner finally closes the client even when request throws; that exception is
				// then caught below.
				try {
					client.request(url, params, values, result);
				} finally {
					client.close();
				}
				if (server == null) {
					server = new WebServiceImpl();
				}
				// The response text is read back from result[0], the one-element array handed to
				// request.
				collections = server.getCollection(result[0]);
			} catch (Exception e) {
				logger.i("getCollectionTask " + e.toString());
			}
			return collections;
		}

		@Override
		protected void onPostExecute(ArrayList<XiamiCollection> collections) {
			super.onPostExecute(collections);
			// Both spinners are stopped before the staleness check, so a discarded result still
			// ends the refresh or load indicator.
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			// A newer refresh or load has moved currentPage since this task started; for example,
			// page 3 loading when the user refreshes (currentPage back to 1) returns here, so its
			// items are not appended to the new first page.
			if (page != currentPage) {
				return;
			}
			if (gridView != null && adapter != null) {
				if (collections != null && collections.size() > 0) {
					GridListActivity.this.collections = collections;
					// Page 1 replaces the displayed items and later pages are appended; for
					// example, pages 1 and 2 of 15 each leave 30 cells.
					if (page == 1) {
						((CollectionGridAdapter) adapter).getDataList()
								.clear();
					}
					((CollectionGridAdapter) adapter).getDataList().addAll(
							GridListActivity.this.collections);
					adapter.notifyDataSetChanged();
				}
			}

			// Undoes the increment from onLoad so the next load asks for the same page again; for
			// example, onLoad moves 2 to 3, page 3 comes back empty, currentPage returns to 2, and
			// the next onLoad requests 3 again. An empty first page leaves currentPage at 0, so
			// the next onLoad asks for page 1.
			if (collections == null || collections.size() == 0) {
				currentPage--;
			}
		}
	}

	/**
	 * Fetches 15 albums per page through url with only limit and page, parsed by getAlbums.
	 */
	protected class getAlbumsTask extends
			AsyncTask<Void, Void, ArrayList<XiamiAlbum>> {
		private final int page = currentPage;
		@Override
		protected ArrayList<XiamiAlbum> doInBackground(Void... voids) {
			ArrayList<XiamiAlbum> albums = null;
			try {
				String[] params = { "limit", "page" };
				String[] values = { "15", "" + page };
				String[] result = new String[1];
				XiamiClient client = new XiamiClient();
				try {
					client.request(url, params, values, result);
				} finally {
					client.close();
				}
				if (server == null) {
					server = new WebServiceImpl();
				}
				albums = server.getAlbums(result[0]);
			} catch (Exception e) {
				logger.i("getAlbumsTask " + e.toString());
			}
			return albums;
		}

		@Override
		protected void onPostExecute(ArrayList<XiamiAlbum> albums) {
			super.onPostExecute(albums);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			if (page != currentPage) {
				return;
			}
			if (gridView != null && adapter != null) {
				if (albums != null && albums.size() > 0) {
					GridListActivity.this.albums = albums;
					if (page == 1) {
						((AlbumGridAdapter) adapter).getDataList().clear();
					}
					((AlbumGridAdapter) adapter).getDataList().addAll(
							GridListActivity.this.albums);
					adapter.notifyDataSetChanged();
				}
			}
			if (albums == null || albums.size() == 0) {
				currentPage--;
			}
		}
	}

	/**
	 * Same as getAlbumsTask but also sends the listid field as "id", so the results depend on the
	 * "listid" extra read in onCreate.
	 */
	protected class getArtistAlbumsTask extends
			AsyncTask<Void, Void, ArrayList<XiamiAlbum>> {
		private final int page = currentPage;
		@Override
		protected ArrayList<XiamiAlbum> doInBackground(Void... voids) {
			ArrayList<XiamiAlbum> albums = null;
			try {
				String[] params = { "id", "limit", "page" };
				// listid is read when doInBackground runs, not when the task is created.
				String[] values = { listid + "", "15", "" + page };
				String[] result = new String[1];
				XiamiClient client = new XiamiClient();
				try {
					client.request(url, params, values, result);
				} finally {
					client.close();
				}
				if (server == null) {
					server = new WebServiceImpl();
				}
				albums = server.getAlbums(result[0]);
			} catch (Exception e) {
				logger.i("getCollectionTask " + e.toString());
			}
			return albums;
		}

		@Override
		protected void onPostExecute(ArrayList<XiamiAlbum> albums) {
			super.onPostExecute(albums);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			if (page != currentPage) {
				return;
			}
			if (gridView != null && adapter != null) {
				if (albums != null && albums.size() > 0) {
					GridListActivity.this.albums = albums;
					if (page == 1) {
						((AlbumGridAdapter) adapter).getDataList().clear();
					}
					((AlbumGridAdapter) adapter).getDataList().addAll(
							GridListActivity.this.albums);
					adapter.notifyDataSetChanged();
				}
			}
			if (albums == null || albums.size() == 0) {
				currentPage--;
			}
		}
	}

	/**
	 * Ignores url and always calls the collect.recommend.get method with type "promotion", 15 per
	 * page.
	 */
	protected class getRecommendCollectionTask extends
			AsyncTask<Void, Void, ArrayList<XiamiCollection>> {
		private final int page = currentPage;
		@Override
		protected ArrayList<XiamiCollection> doInBackground(Void... voids) {
			ArrayList<XiamiCollection> collections = null;
			try {
				String[] params = { "limit", "page", "type" };
				String[] values = { "15", "" + page, "promotion" };
				String[] result = new String[1];
				XiamiClient client = new XiamiClient();
				try {
					client.request("alibaba.xiami.api.collect.recommend.get",
							params, values, result);
				} finally {
					client.close();
				}
				if (server == null) {
					server = new WebServiceImpl();
				}
				collections = server.getCollection(result[0]);
			} catch (Exception e) {
				logger.i("getCollectionTask " + e.toString());
			}
			return collections;
		}

		@Override
		protected void onPostExecute(ArrayList<XiamiCollection> collections) {
			super.onPostExecute(collections);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			if (page != currentPage) {
				return;
			}
			if (gridView != null && adapter != null) {
				if (collections != null && collections.size() > 0) {
					GridListActivity.this.collections = collections;
					if (page == 1) {
						((CollectionGridAdapter) adapter).getDataList()
								.clear();
					}
					((CollectionGridAdapter) adapter).getDataList().addAll(
							GridListActivity.this.collections);
					adapter.notifyDataSetChanged();
				}
			}
			if (collections == null || collections.size() == 0) {
				currentPage--;
			}
		}
	}

	/**
	 * Sends type "huayu" alongside limit and page to the method in url and parses albums.
	 */
	protected class getRankAlbumsTask extends
			AsyncTask<Void, Void, ArrayList<XiamiAlbum>> {
		private final int page = currentPage;
		@Override
		protected ArrayList<XiamiAlbum> doInBackground(Void... voids) {
			ArrayList<XiamiAlbum> albums = null;
			try {
				String[] params = { "limit", "page", "type" };
				String[] values = { "15", "" + page, "huayu" };
				String[] result = new String[1];
				XiamiClient client = new XiamiClient();
				try {
					client.request(url, params, values, result);
				} finally {
					client.close();
				}
				if (server == null) {
					server = new WebServiceImpl();
				}
				albums = server.getAlbums(result[0]);
			} catch (Exception e) {
				logger.i("getAlbumsTask " + e.toString());
			}
			return albums;
		}

		@Override
		protected void onPostExecute(ArrayList<XiamiAlbum> albums) {
			super.onPostExecute(albums);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			if (page != currentPage) {
				return;
			}
			if (gridView != null && adapter != null) {
				if (albums != null && albums.size() > 0) {
					GridListActivity.this.albums = albums;
					if (page == 1) {
						((AlbumGridAdapter) adapter).getDataList().clear();
					}
					((AlbumGridAdapter) adapter).getDataList().addAll(
							GridListActivity.this.albums);
					adapter.notifyDataSetChanged();
				}
			}
			if (albums == null || albums.size() == 0) {
				currentPage--;
			}
		}
	}

	/**
	 * Fetches the style list once with no parameters, so it has no page field and no staleness
	 * check; only onCreate and onRefresh start it.
	 */
	protected class getMusicStyleTask extends
			AsyncTask<Void, Void, ArrayList<XiamiMusicStyle>> {
		@Override
		protected ArrayList<XiamiMusicStyle> doInBackground(Void... voids) {
			ArrayList<XiamiMusicStyle> musicStyles = null;
			try {
				String[] result = new String[1];
				XiamiClient client = new XiamiClient();
				try {
					// Null params and values send the request with no query parameters.
					client.request(url, null, null, result);
				} finally {
					client.close();
				}
				if (server == null) {
					server = new WebServiceImpl();
				}
				logger.d("doInBackground: " + result[0]);
				musicStyles = server.getMusicStyles(result[0]);
			} catch (Exception e) {
				logger.i("getMusicStyleTask" + e.toString());
			}
			return musicStyles;
		}

		@Override
		protected void onPostExecute(ArrayList<XiamiMusicStyle> musicStyles) {
			super.onPostExecute(musicStyles);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			if (gridView != null && adapter != null) {
				if (musicStyles != null && musicStyles.size() > 0) {
					GridListActivity.this.musicStyles = musicStyles;
					// currentPage is 1 here for this type because onLoad never starts this task
					// and onRefresh sets it to 1 before starting it.
					if (currentPage == 1) {
						((MusicStyleGridAdapter) adapter).getDataList()
								.clear();
					}
					((MusicStyleGridAdapter) adapter).getDataList().addAll(
							GridListActivity.this.musicStyles);
					adapter.notifyDataSetChanged();
				}
			}
			// An empty or failed style fetch lowers currentPage from 1 to 0, which no other code
			// reads for this type.
			if (musicStyles == null || musicStyles.size() == 0) {
				currentPage--;
			}
		}
	}

	/**
	 * Searches collections by inputStr with a limit of 20 per page instead of 15.
	 */
	protected class searchCollectionTask extends
			AsyncTask<Void, Void, ArrayList<XiamiCollection>> {
		private final int page = currentPage;
		@Override
		protected ArrayList<XiamiCollection> doInBackground(Void... voids) {
			ArrayList<XiamiCollection> collections = null;
			try {
				// With no search text the request is skipped and null is returned, so
				// onPostExecute only stops the spinners and lowers currentPage.
				if (inputStr != null && !inputStr.equals("")) {
					String[] params = { "key", "limit", "page" };
					String[] values = { inputStr, "20", "" + page };
					String[] result = new String[1];
					XiamiClient client = new XiamiClient();
					try {
						client.request(url, params, values, result);
					} finally {
						client.close();
					}
					if (server == null) {
						server = new WebServiceImpl();
					}
					collections = server.getCollection(result[0]);
				}
			} catch (Exception e) {
				logger.i("searchCollectionTask " + e.toString());
			}
			return collections;
		}

		@Override
		protected void onPostExecute(ArrayList<XiamiCollection> collections) {
			super.onPostExecute(collections);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			if (page != currentPage) {
				return;
			}
			if (gridView != null && adapter != null) {
				if (collections != null && collections.size() > 0) {
					GridListActivity.this.collections = collections;
					if (page == 1) {
						((CollectionGridAdapter) adapter).getDataList()
								.clear();
					}
					((CollectionGridAdapter) adapter).getDataList().addAll(
							GridListActivity.this.collections);
					adapter.notifyDataSetChanged();
				}
			}
			if (collections == null || collections.size() == 0) {
				currentPage--;
			}
		}
	}

	/**
	 * Album counterpart of searchCollectionTask: same key, limit 20 and page, parsed with
	 * getAlbums.
	 */
	protected class searchAlbumTask extends
			AsyncTask<Void, Void, ArrayList<XiamiAlbum>> {
		private final int page = currentPage;
		@Override
		protected ArrayList<XiamiAlbum> doInBackground(Void... voids) {
			ArrayList<XiamiAlbum> albums = null;
			try {
				// Same empty-input guard as the collection search, so a null or empty inputStr
				// never reaches XiamiClient.
				if (inputStr != null && !inputStr.equals("")) {
					String[] params = { "key", "limit", "page" };
					String[] values = { inputStr, "20", "" + page };
					String[] result = new String[1];
					XiamiClient client = new XiamiClient();
					try {
						client.request(url, params, values, result);
					} finally {
						client.close();
					}
					if (server == null) {
						server = new WebServiceImpl();
					}
					albums = server.getAlbums(result[0]);
				}
			} catch (Exception e) {
				logger.i("searchAlbumTask " + e.toString());
			}
			return albums;
		}

		@Override
		protected void onPostExecute(ArrayList<XiamiAlbum> albums) {
			super.onPostExecute(albums);
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			// Same staleness check as the other paged tasks: a result whose page no longer equals
			// currentPage is dropped.
			if (page != currentPage) {
				return;
			}
			if (gridView != null && adapter != null) {
				if (albums != null && albums.size() > 0) {
					// The parsed page is kept in the albums field and appended to the adapter
					// list; page 1 clears that list first.
					GridListActivity.this.albums = albums;
					if (page == 1) {
						((AlbumGridAdapter) adapter).getDataList().clear();
					}
					((AlbumGridAdapter) adapter).getDataList().addAll(
							GridListActivity.this.albums);
					adapter.notifyDataSetChanged();
				}
			}
			if (albums == null || albums.size() == 0) {
				currentPage--;
			}
		}
	}

}
