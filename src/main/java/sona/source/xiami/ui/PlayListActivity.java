/*
 * Shows one of four Xiami lists, chosen by the "id" extra: billboards (102), artist search results
 * (131), FM channels (103) or recommended channels (126). initView pairs an adapter with a
 * background task. Each task calls XiamiClient.request with the intent's url, which fills a
 * one-element out array with the response, and a lazily created WebServiceImpl parses that
 * response. onPostExecute then fills the adapter's own data list. Pull-to-refresh resets to page
 * 1, load-more pages only the artist search, and tapping a row opens a billboard's songs or starts
 * playing a channel.
 */
package sona.source.xiami.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvato.foundation.xiami.XiamiClient;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;
import com.quavitia.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.xiami.R;
import sona.source.xiami.adapter.ArtistAdapter;
import sona.source.xiami.adapter.BillboardAdapter;
import sona.source.xiami.adapter.ChannelAdapter;
import sona.source.xiami.entity.ActSong;
import sona.source.xiami.entity.XiamiArtist;
import sona.source.xiami.entity.XiamiBillboard;
import sona.source.xiami.entity.XiamiChannel;
import sona.source.xiami.utils.WebServiceApi;
import sona.source.xiami.utils.WebServiceImpl;
import sona.source.xiami.widgets.RefreshLoadLayout;

public class PlayListActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,RefreshLoadLayout.OnLoadListener{
    private Intent intent;
    private RefreshLoadLayout swipeLayout;
    private ListView mListView;
    private WebServiceApi server;
    /**
     * currentPage is 1-based; only onLoad raises it and only for list type 131, so every other
     * list stays on page 1.
     */
    private int listType,currentPage =1;
    private String title,url,inputStr="";
    private ArrayList<XiamiBillboard> billboards;
    private ArrayList<XiamiChannel> fmChannels;
    private ArrayList<XiamiArtist> artists;
    private BaseAdapter adapter ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_playlist);
        // With no "id" extra the type is 1, which matches no case: no adapter is made, nothing is
        // fetched, and refresh only clears the indicators.
        listType =getIntent().getIntExtra("id",1);
        url =getIntent().getStringExtra("url");
        title =getIntent().getStringExtra("title");
        inputStr =getIntent().getStringExtra("inputStr");
        initView();
    }

    private void initView(){
        initTitle(title);
        mListView =(ListView)findViewById(R.id.base_listview);
        ((TextView) findViewById(R.id.base_sticky_title)).setText(String.format("%s %s", getString(R.string.whole),title));
        swipeLayout = (RefreshLoadLayout) findViewById(R.id.base_swipelayout);
        swipeLayout.setListView(mListView);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        // The adapter made here must match its task, because each task's onPostExecute casts the
        // shared adapter field to that adapter's class.
        switch (listType){
            case 102://排行榜列表
                findViewById(R.id.base_sticky).setVisibility(View.GONE);
                adapter =new BillboardAdapter(this,billboards);
                // Each launch gets its own cached thread pool, so the fetch does not queue behind
                // other AsyncTasks on the default serial executor.
                new getBillboardTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
                break;
            case 131://艺人搜索列表
                adapter =new ArtistAdapter(this,artists);
                new searchArtistTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
                break;
            case 103://FM频道列表
                adapter =new ChannelAdapter(this,fmChannels);
                new getFMChannelTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
                break;
            case 126://为你推荐频道列表
                adapter =new ChannelAdapter(this,fmChannels);
                new getRecommendFMChannelTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
                break;
            default:break;
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (listType){
                    case 102://排行榜列表
                        // Position i indexes the billboards field, which holds the last list a
                        // billboard task returned.
                        XiamiBillboard billboard =billboards.get(i);
                        intent =new Intent(PlayListActivity.this,PlayListSongActivity.class);
                        intent.putExtra("id",3);
                        intent.putExtra("type",billboard.getType());
                        intent.putExtra("title",billboard.getTitle());
                        startActivity(intent);
                        break;
                    case 103://FM频道列表
                    case 126://为你推荐频道列表
                        XiamiChannel channel =fmChannels.get(i);
                        // The channel is encoded as its id, "@fmtype:" and its type id, for
                        // example 7 and 2 give "7@fmtype:2". A null conversion means no playback
                        // request is made.
                        SonaSound sound =ActSong.covertAlbumXiami(channel.getId()+"@fmtype:"+channel.getTypeid(), channel.getName());
                        if (sound != null) {
                            PoxyService.userReplacePlaySound(PlayListActivity.this, sound);
                        }
                        break;
                    default:break;
                }
            }
        });

        // Setting the adapter after starting the task still precedes any result, since
        // onPostExecute runs on the main thread only after initView returns.
        mListView.setAdapter(adapter);
    }

    @Override
    public void onLoad() {
        // Load-more fetches only for artist search; other types ignore it.
        if(listType==131){
            currentPage ++;
            new searchArtistTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, so the next result replaces the list instead of
        // appending to it.
        currentPage =1;
        switch (listType){
            case 102://排行榜列表
                new getBillboardTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
                break;
            case 131://艺人搜索列表
                new searchArtistTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
                break;
            case 103://FM频道列表
                new getFMChannelTask().executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
                break;
            // Recommended channels (126) and unknown types do no refetch; only the refresh and
            // load indicators are turned off.
            default:
                swipeLayout.setRefreshing(false);
                swipeLayout.setLoading(false);
                break;
        }
    }

    protected class searchArtistTask extends AsyncTask<Void, Void, ArrayList<XiamiArtist>> {
        /**
         * The field initializer runs when the task is constructed on the main thread, so the task
         * keeps the page it asked for even if currentPage changes before it finishes.
         */
        private final int page = currentPage;
        @Override
        protected ArrayList<XiamiArtist> doInBackground(Void... voids) {
            ArrayList<XiamiArtist> result =null;
            try{
                // A missing or empty query returns null without a request; on a page above 1 that
                // makes onPostExecute step the counter back.
                if(inputStr!=null && !inputStr.equals("")){
                    String[] keys ={"key","limit","page"};
                    // Each page asks for 20 artists, with the page number sent as a decimal
                    // string.
                    String[] values ={inputStr,"20",page +""};
                    // request writes the response into params[0], which is then handed to the
                    // parser.
                    String[] params =new String[1];
                    XiamiClient client =new XiamiClient();
                    try {
                        client.request(url, keys, values, params);
                    } finally {
                        // The client is closed even when request throws; that exception reaches
                        // the outer catch and the result stays null.
                        client.close();
                    }
                    // The parser is created on first use and then shared by every task of this
                    // activity.
                    if (server == null) {
                        server =new WebServiceImpl();
                    }
                    result =server.getArtists(params[0]);
                }
            } catch (Exception ex) {
                Log.i("searchArtistTask", ex.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<XiamiArtist> results) {
            super.onPostExecute(results);
            // The indicators are cleared before the staleness check, so a discarded response still
            // stops the spinner.
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoading(false);
            // For example, if a refresh resets currentPage to 1 while the page-3 load is in
            // flight, the page-3 result is dropped here.
            if (page != currentPage) {
                return;
            }
            // A later page that came back null steps the counter back, so the next load asks for it again.
            if (results == null && currentPage > 1) {
                currentPage--;
            }
            // An empty or failed result leaves the shown list untouched.
            if (mListView == null || adapter == null || results == null || results.size() <= 0) {
                return;
            }
            artists =results;
            // Page 1 replaces the rows and later pages append: 20 artists from page 1 plus 20 from
            // page 2 show 40 rows.
            if(page ==1){
                ((ArtistAdapter)adapter).getDataList().clear();
            }
            ((ArtistAdapter)adapter).getDataList().addAll(artists);
            adapter.notifyDataSetChanged();
        }
    }

    //获取为你推荐FM频道列表
    protected class getRecommendFMChannelTask extends AsyncTask<Void, Void, ArrayList<XiamiChannel>> {
        @Override
        protected ArrayList<XiamiChannel> doInBackground(Void... voids) {
            ArrayList<XiamiChannel> result =null;
            try{
                String[] keys ={"limit","page"};
                // Unlike the artist task, this reads currentPage when the background work runs;
                // for this type it stays 1.
                String[] values ={"20",currentPage +""};
                String[] params =new String[1];
                XiamiClient client =new XiamiClient();
                try {
                    client.request(url, keys, values, params);
                } finally {
                    client.close();
                }
                if (server == null) {
                    server =new WebServiceImpl();
                }
                // Any failure in the request or the parsing is logged and yields null, which
                // onPostExecute treats as no data.
                result = server.getRecommendFMChannel(params[0]);
            } catch (Exception ex) {
                Log.i("getBillboardTask", ex.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<XiamiChannel> results) {
            super.onPostExecute(results);
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoading(false);
            if (mListView == null || adapter == null || results == null || results.size() <= 0) {
                return;
            }
            fmChannels = results;
            // currentPage is always 1 for this list type, so every result replaces the rows.
            if(currentPage ==1){
                ((ChannelAdapter)adapter).getDataList().clear();
            }
            ((ChannelAdapter)adapter).getDataList().addAll(fmChannels);
            adapter.notifyDataSetChanged();
        }
    }

    //获取FM频道列表
    protected class getFMChannelTask extends AsyncTask<Void, Void, ArrayList<XiamiChannel>> {
        @Override
        protected ArrayList<XiamiChannel> doInBackground(Void... voids) {
            ArrayList<XiamiChannel> result =null;
            try{
                String[] params =new String[1];
                XiamiClient client =new XiamiClient();
                try {
                    // No keys or values are passed, so the request is the bare url.
                    client.request(url, null, null, params);
                } finally {
                    client.close();
                }
                if (server == null) {
                    server =new WebServiceImpl();
                }
                // The raw response is logged before parsing.
                logger.i(params[0]);
                result = server.getFMChannel(params[0]);
            } catch (Exception ex) {
                Log.i("getBillboardTask", ex.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<XiamiChannel> results) {
            super.onPostExecute(results);
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoading(false);
            if (mListView == null || adapter == null || results == null || results.size() <= 0) {
                return;
            }
            fmChannels = results;
            // As with the other channel list, page 1 means each result replaces the previous
            // channels.
            if(currentPage ==1){
                ((ChannelAdapter)adapter).getDataList().clear();
            }
            ((ChannelAdapter)adapter).getDataList().addAll(fmChannels);
            adapter.notifyDataSetChanged();
        }
    }

    //获取排行榜列表
    protected class getBillboardTask extends AsyncTask<Void, Void, ArrayList<XiamiBillboard>> {
        @Override
        protected ArrayList<XiamiBillboard> doInBackground(Void... voids) {
            ArrayList<XiamiBillboard> result =null;
            try{
                String[] params =new String[1];
                XiamiClient client =new XiamiClient();
                try {
                    // Billboards are fetched from the bare url, with no query keys.
                    client.request(url, null, null, params);
                } finally {
                    client.close();
                }
                if (server == null) {
                    server =new WebServiceImpl();
                }
                result = server.getBillboard(params[0]);
            } catch (Exception ex) {
                Log.i("getBillboardTask", ex.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<XiamiBillboard> results) {
            super.onPostExecute(results);
            swipeLayout.setRefreshing(false);
            swipeLayout.setLoading(false);
            if (mListView == null || adapter == null || results == null || results.size() <= 0) {
                return;
            }
            billboards =results;
            // Refresh keeps currentPage at 1 for billboards, so each result replaces the list that
            // row clicks index into.
            if(currentPage ==1){
                ((BillboardAdapter)adapter).getDataList().clear();
            }
            ((BillboardAdapter)adapter).getDataList().addAll(billboards);
            adapter.notifyDataSetChanged();
        }
    }


}
