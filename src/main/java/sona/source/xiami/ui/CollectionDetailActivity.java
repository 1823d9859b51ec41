/*
 * Shows the songs of an album or a collection as a list under a header with a logo, a song count
 * and play, info and save buttons. startMe puts the type, list id, request url and title into the
 * Intent, and onCreate reads them back before initView builds the views. initView then uses the
 * type to pick which background task loads the data, and wires the click handlers. Each task
 * requests the url through XiamiClient with the list id and parses the reply through
 * WebServiceApi. Back on the main thread it replaces the adapter contents, the shared songs list
 * and the header. Pull-to-refresh resets currentPage to 1 and runs the same task again.
 */
package sona.source.xiami.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.utils.UIHelper;

import com.torvato.foundation.xiami.XiamiClient;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;
import com.quavitia.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.xiami.R;
import sona.source.xiami.adapter.ActSongAdapter;
import sona.source.xiami.entity.ActSong;
import sona.source.xiami.entity.XiamiAlbum;
import sona.source.xiami.entity.XiamiCollection;
import sona.source.xiami.utils.WebServiceApi;
import sona.source.xiami.utils.WebServiceImpl;
import sona.source.xiami.widgets.CircleImageView;
import sona.source.xiami.widgets.RefreshLoadLayout;

public class CollectionDetailActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private ListView listView;
    private ActSongAdapter adapter;

    private View headview;
    private CircleImageView img;
    private TextView num;
    private ImageButton saveBtn;

    /**
     * Each is replaced by the result of a successful load, and the info button reads its name and
     * description to fill DetailInfoActivity.
     */
    private XiamiCollection collection = new XiamiCollection();
    private XiamiAlbum album = new XiamiAlbum();

    private View titleView;
    private RefreshLoadLayout swipeLayout;
    /**
     * Title bar height, measured once after the first layout; it is still 0 when initView passes
     * it to setListView, so the layout listener later pushes the real value through
     * setTitleHeight.
     */
    private int height = 0;
    /**
     * Only ever set to 1 in this class, so every task result clears the adapter before adding
     * songs.
     */
    private int currentPage = 1;
    private String title = "";
    private String url;

    private String listid;
    /**
     * Read from the "id" extra; 119 selects the album task and album info text, 123 the collection
     * task and collection info text.
     */
    private int type;

    /**
     * Songs currently shown, set from each task result; the item click, play and info handlers
     * read it.
     */
    private ArrayList<ActSong> songs;
    /**
     * Created inside doInBackground on first use and kept for later tasks.
     */
    private WebServiceApi server;

    private void initView() {
        titleView = findViewById(R.id.rl_title);
        initTitle(title);
        // The title height is unknown until layout, so this listener reads it once and then
        // removes itself so it does not fire on later layout passes.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                height = titleView.getHeight();
                if (swipeLayout != null) {
                    swipeLayout.setTitleHeight(height);
                }
                titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        });
        listView = (ListView) findViewById(R.id.base_contentlist);
        // Inflated without a parent and added as the list header, so list positions are one higher
        // than song indexes.
        headview = LayoutInflater.from(this).inflate(R.layout.xiami_collection_basecontent, null);
        img = (CircleImageView) headview.findViewById(R.id.collection_detail_logo);
        ImageButton playbutton = (ImageButton) headview.findViewById(R.id.collection_detail_playbtn);
        saveBtn = (ImageButton) headview.findViewById(R.id.collection_detail_savebtn);
        ImageButton infobutton = (ImageButton) headview.findViewById(R.id.collection_detail_infobtn);
        num = (TextView) headview.findViewById(R.id.collection_detail_num);
        listView.addHeaderView(headview);
        playbutton.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // The save button is wired but made invisible, so it gets no taps while hidden.
        saveBtn.setVisibility(View.INVISIBLE);
        infobutton.setOnClickListener(this);

        swipeLayout = (RefreshLoadLayout) findViewById(R.id.base_swipelayout);
        swipeLayout.setListView(listView, headview, titleView, height, true);
        swipeLayout.setOnRefreshListener(this);

        switch (type) {
            case 119:
                setData(1);
                adapter = new ActSongAdapter(this, songs);
                // Each task runs on its own new cached thread pool rather than the shared default
                // AsyncTask executor.
                new getAlbumDetailTask().executeOnExecutor(Executors.newCachedThreadPool());
                break;

            case 123:
                setData(0);
                adapter = new ActSongAdapter(this, collection.getSongs());
                new getCollectionDetailTask().executeOnExecutor(Executors.newCachedThreadPool());
                break;

        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                // Removes the header offset: position 3 maps to songs.get(2); the song is queued
                // for playback only if conversion gives a non-null SonaSound.
                SonaSound mSong = ActSong.covertTrackXiami(songs.get(position - 1));
                if (mSong != null) {
                    PoxyService.userAddPlaySound(CollectionDetailActivity.this, mSong);
                }
            }
        });
        adapter.setOnInsideClickListener(R.id.base_item_morebtn, new BaseListAdapter.OnInsideClickListener() {
            @Override
            public void onClick(View parent, View view, int position, Object data) {
                // The position is passed straight to adapter.getItem without the header offset
                // used by the item click handler; album items open the album variant of the more
                // menu.
                SonaSound sound = ActSong.covertTrackXiami(adapter.getItem(position));
                if (type == 119) {
                    PoxyService.userClickSoundMoreInAlbum(getActivity(), sound);
                } else {
                    PoxyService.userClickSoundMore(getActivity(), sound);
                }
            }
        });

        listView.setAdapter(adapter);
    }

    private void setData(int type) {
    }

    /**
     * Does nothing when context is null; the type is stored under the "id" key, which onCreate
     * reads back into type.
     */
    public static void startMe(Activity context, int type, String listid, String url, String title) {
        if (context != null) {
            Intent intent = new Intent(context, CollectionDetailActivity.class);
            intent.putExtra("id", type);
            intent.putExtra("listid", listid);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }
    }

    /**
     * Play replaces the play queue with every loaded song, converted in order. Info opens
     * DetailInfoActivity with the collection fields for type 123 and the album fields otherwise.
     * Both do nothing until songs holds at least one entry.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.collection_detail_playbtn) {
            if (songs != null && songs.size() != 0) {
                ArrayList<SonaSound> sounds = new ArrayList<>();
                for (int i = 0; i < songs.size(); i++) {
                    sounds.add(ActSong.covertTrackXiami(songs.get(i)));
                }
                PoxyService.userReplacePlaySounds(this, sounds);
            }
        } else if (id == R.id.collection_detail_infobtn) {
            if (songs != null && songs.size() != 0) {
                Intent intent = new Intent(this, DetailInfoActivity.class);
                if (type == 123) {
                    intent.putExtra("title", getString(R.string.collection_details));
                    intent.putExtra("name", collection.getCollectname());
                    intent.putExtra("content", collection.getDescription());
                    startActivity(intent);
                } else {
                    intent.putExtra("title", getString(R.string.album_detail));
                    intent.putExtra("name", album.getAlbumname());
                    intent.putExtra("content", album.getDescription());
                    startActivity(intent);
                }

            }
        } else if (id == R.id.collection_detail_savebtn && songs != null && songs.size() == 0) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_collection_detail);
        logger.d("act onCreate");
        // The extras must be read before initView, which uses title, type, url and listid.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("id", 0);
        listid = getIntent().getStringExtra("listid");
        initView();

    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next result replace the current list instead of adding to
        // it.
        currentPage = 1;
        switch (type) {
            case 119:
                new getAlbumDetailTask().executeOnExecutor(Executors.newCachedThreadPool());
                break;

            case 123:
                new getCollectionDetailTask().executeOnExecutor(Executors.newCachedThreadPool());
                break;
        }
    }

    protected class getCollectionDetailTask extends AsyncTask<Void, Void, XiamiCollection> {

        protected XiamiCollection doInBackground(Void... voids) {
            XiamiCollection collection = null;
            try {
                // The list id is sent under the key "id"; request writes the reply text into
                // data[0].
                String params[] = {String.valueOf(listid)};
                String keys[] = {"id"};
                XiamiClient xiamiClient = new XiamiClient();
                String data[] = new String[1];
                try {
                    xiamiClient.request(url, keys, params, data);
                } finally {
                    // Closing in finally releases the client even when the request throws.
                    xiamiClient.close();
                }
                if (server == null) {
                    server = new WebServiceImpl();
                }
                collection = server.getCollectionDetail(data[0]);

            } catch (Exception e) {
                // Any failure in the request or the parsing is logged and yields null, which
                // onPostExecute treats as no update.
                Log.i("getCollectionTask", e.toString());
            }
            return collection;
        }

        protected void onPostExecute(XiamiCollection collection) {
            // The spinners are stopped before the checks, so they end even when the load failed.
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoading(false);
            // A result without a song list is ignored, leaving the previous list and header in
            // place.
            if (listView != null && adapter != null && collection != null && collection.getSongs() != null) {
                CollectionDetailActivity.this.collection = collection;
                songs = CollectionDetailActivity.this.collection.getSongs();
                if (currentPage == 1) {
                    adapter.clear();
                }
                adapter.addAll(songs);
                adapter.notifyDataSetChanged();
                img.initImage(headview, CollectionDetailActivity.this.collection.getLogo());
                // The header shows the reported songscount total, not the size of the loaded list.
                num.setText("全部" + CollectionDetailActivity.this.collection.getSongscount());
            }
        }
    }

    protected class getAlbumDetailTask extends AsyncTask<Void, Void, XiamiAlbum> {

        protected XiamiAlbum doInBackground(Void... voids) {
            // If an exception is thrown, null is returned, and onPostExecute then keeps the
            // current data.
            XiamiAlbum resAlbum = null;
            try {
                XiamiClient xiamiClient = new XiamiClient();
                String data[] = new String[1];
                String keys[] = {"full_des", "id"};
                // Asks for the full description along with the id.
                String params[] = {"true", listid + ""};
                try {
                    xiamiClient.request(url, keys, params, data);
                } finally {
                    xiamiClient.close();
                }
                if (server == null) {
                    server = new WebServiceImpl();
                }
                logger.d("doInBackground() called with: " + "data[0] = [" + data[0] + "]");
                resAlbum = server.getAlbumDetail(data[0]);
            } catch (Exception e) {
                Log.i("getAlbumDetailTask", e.toString());
            }
            return resAlbum;
        }

        protected void onPostExecute(XiamiAlbum album) {
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoading(false);
            // Unlike the collection task, an album is accepted even without songs, so the header
            // is still updated.
            if (listView != null && adapter != null && album != null) {
                // songs is replaced even when null, and the play and info buttons then do nothing.
                songs = album.getSongs();
                CollectionDetailActivity.this.album = album;
                // Page 1 clears the adapter even when no songs come back, so a refresh without
                // songs leaves the list empty.
                if (currentPage == 1) {
                    adapter.clear();
                }
                if (songs != null) {

                    if (songs.size() > 0) {
                        adapter.addAll(songs);
                    } else {
                        // An empty song list and a missing one show the same toast.
                        UIHelper.toast(CollectionDetailActivity.this, "暂无版权");
                    }

                } else {
                    UIHelper.toast(CollectionDetailActivity.this, "暂无版权");
                }

                adapter.notifyDataSetChanged();
                img.initImage(headview, CollectionDetailActivity.this.album.getLogo());
                // The header count comes from the album's reported getSongcount, not from the
                // number of songs added.
                num.setText("全部" + CollectionDetailActivity.this.album.getSongcount());
            }
        }
    }
}
