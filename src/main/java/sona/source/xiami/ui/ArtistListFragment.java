/*
 * Pages through the artists of one type from the Xiami web API, 20 per request, into a list with
 * pull-to-refresh and load-more. The type index comes from newInstance and selects a string in
 * Constants.artistTypeStr. Each getArtistsTask captures currentPage when it is created, runs the
 * wordbook request and parsing on a new cached thread pool, and in onPostExecute ignores its
 * result if currentPage has changed since. Page 1 clears the rows before adding the new ones,
 * while later pages append. onRefresh resets currentPage to 1 and onLoad advances it, and the root
 * view is built once and then reused.
 */
package sona.source.xiami.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvato.foundation.xiami.XiamiClient;
import com.quavitia.ui.BaseFragmentForSona;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;
import in.srain.cube.views.list.ViewHolderCreator;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.xiami.R;
import sona.source.xiami.adapter.ArtistViewHolder;
import sona.source.xiami.entity.XiamiArtist;
import sona.source.xiami.utils.Constants;
import sona.source.xiami.utils.WebServiceImpl;
import sona.source.xiami.widgets.RefreshLoadLayout;

public class ArtistListFragment extends BaseFragmentForSona implements
        SwipeRefreshLayout.OnRefreshListener, RefreshLoadLayout.OnLoadListener {

    /**
     * The type index is stored in the field and in the fragment arguments.
     */
    public static ArtistListFragment newInstance(int position) {
        ArtistListFragment artisttListFragment = new ArtistListFragment();
        artisttListFragment.mPosition = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        artisttListFragment.setArguments(args);

        return artisttListFragment;
    }

    /**
     * Holds only the last page received, not the whole list; the rows on screen live in the
     * adapter's data list.
     */
    private ArrayList<XiamiArtist> artists = new ArrayList<XiamiArtist>();

    private View mRootView;
    private ListView mListView;
    private RefreshLoadLayout mRefreshLayout;
    private ListViewDataAdapter<XiamiArtist> mAdapter;

    /**
     * Index into Constants.artistTypeStr that chooses which artist type this page requests.
     */
    private int mPosition;

    protected class getArtistsTask extends AsyncTask<Void, Void, ArrayList<XiamiArtist>> {
        /**
         * Set when the task object is constructed on the UI thread, so later changes to
         * currentPage don't alter the page this task asks for.
         */
        private final int page = currentPage;
        @Override
        protected ArrayList<XiamiArtist> doInBackground(Void... params) {
            // Any exception during the request or parsing ends in a null result. onPostExecute
            // steps a failed load-more page back on a null result.
            ArrayList<XiamiArtist> result = null;
            XiamiClient client = null;
            try {
                client = new XiamiClient();
                String[] keys = new String[]{"limit", "page", "type"};
                // Asks for 20 per page. The page number is copied from currentPage when the task
                // is created, so page 3 covers items 41 to 60.
                String[] values = new String[]{"20", page + "",
                        Constants.artistTypeStr[mPosition]};
                // A one-slot array whose first element is read after the request and parsed as the
                // response.
                String[] res = new String[1];
                client.request("alibaba.xiami.api.artist.wordbook.get", keys, values, res);

                result = new WebServiceImpl().getArtists(res[0]);
            } catch (Exception e) {
                Log.i("getArtistsTask", e.toString());
            } finally {
                if (client != null) {
                    client.close();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<XiamiArtist> result) {
            super.onPostExecute(result);
            // Both indicators stop for every result, including one that is then ignored as stale.
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setLoading(false);
            // Stale results are dropped; for example, a refresh during a page-3 load sets
            // currentPage to 1, so the page-3 task returns here without touching the rows.
            if (page != currentPage) {
                return;
            }
            // A failed load-more steps back so the next onLoad asks for the same page again; a
            // failed page 1 stays at 1.
            if (result == null && currentPage > 1) {
                currentPage--;
            }
            if (mListView != null && mAdapter != null) {
                if (result != null) {
                    artists = result;
                    // Page 1 comes from the first load or a refresh, so the old rows are cleared
                    // before the new ones are added.
                    if (page == 1) {
                        mAdapter.getDataList().clear();
                    }
                    mAdapter.getDataList().addAll(artists);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Changed only on the UI thread, by onRefresh, onLoad and onPostExecute.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument takes precedence over the field because the system rebuilds a fragment with
        // its arguments but without the field set in newInstance.
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position", mPosition);
        }
        // The root view and the first request happen only once; later view creations reuse the
        // same view and don't fetch again.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.xiami_refreshload_content,
                    null);
            mListView = (ListView) mRootView.findViewById(R.id.base_contentlist);

            mAdapter = new ListViewDataAdapter<XiamiArtist>(new ViewHolderCreator<XiamiArtist>() {

                @Override
                public ViewHolderBase<XiamiArtist> createViewHolder() {
                    return new ArtistViewHolder(getActivity());
                }
            });
            mListView.setAdapter(mAdapter);

            // When the view is first built, artists is still the empty list.
            mAdapter.getDataList().addAll(artists);
            mAdapter.notifyDataSetChanged();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    XiamiArtist xiamiArtists = mAdapter.getDataList().get(position);
                    String artistname = xiamiArtists.getArtistname();
                    String artistlogo = xiamiArtists.getLogo();

                    // The id is turned into a string by concatenation before being passed on.
                    String artistid = xiamiArtists.getArtistid() + "";

                    ArtistDetails.start(getActivity(), artistid, artistname, artistlogo);
                }

            });
            mRefreshLayout = (RefreshLoadLayout) mRootView.findViewById(R.id.base_swipelayout);
            mRefreshLayout.setListView(mListView);
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setOnLoadListener(this);
            new getArtistsTask().executeOnExecutor(Executors.newCachedThreadPool());
        }
        // The cached view may still be attached to its previous container, and returning a view
        // that has a parent would make adding it fail.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onLoad() {
        // The page number moves on before the request and goes back if the request fails.
        currentPage++;
        new getArtistsTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onRefresh() {
        // Resetting before starting the task makes any task still running for a higher page stale.
        currentPage = 1;
        new getArtistsTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The page counter and the rows already shown both stay.
    }

}
