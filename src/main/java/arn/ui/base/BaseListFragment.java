/*
 * The list is built in onCreateView, and data starts in onViewCreated; the subclass runs each load
 * and reports back, while two flags gate paging. mLoading is raised by a pull or by reaching the
 * end, and only onLoadFinishHasMore lowers it, so a subclass that never reports blocks every later
 * load-more. mHasMore starts false, so nothing loads at the end until a load reports more. The
 * footer row follows mHasMore, and mFooterShown tracks it.
 */
package arn.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import arn.lib.R;
import arn.skin.base.BaseFragment;
import arn.ui.adapter.BaseListAdapter;
import arn.utils.Logger;
import arn.utils.UIHelper;

/**
 * A fragment showing one list with pull-to-refresh and load-more. The layout (getLayoutId) holds a
 * ListView @id/list_view, inside a SwipeRefreshLayout @id/swiperefreshlayout where it refreshes.
 * Order: initView(root), initAdapter(), initData(). A pull calls onRefresh, which calls refresh();
 * scrolling to the end calls loadMore() while the last load reported more. Each load ends with
 * onLoadFinishHasMore/onLoadFinishNoMore.
 */
public abstract class BaseListFragment<E> extends BaseFragment
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    protected static Logger logger = Logger.getLogger();
    protected ListView mListView;
    protected BaseListAdapter<E> mAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Built in code rather than taken from the layout; it is the list's last row while more can be
     * loaded.
     */
    private TextView mFooter;
    /**
     * Lets the footer be added or removed only when hasMore changes, not on every report.
     */
    private boolean mFooterShown;
    private boolean mHasMore;
    /**
     * Keeps a second load from starting while one is running, whether it is a refresh or a
     * load-more.
     */
    private boolean mLoading;

    protected int getLayoutId() {
        return R.layout.arn_base_list_fragment;
    }

    protected abstract BaseListAdapter<E> initAdapter();

    protected abstract void initData();

    public abstract void initView(View view);

    protected abstract void loadMore();

    protected abstract void refresh();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        mListView = (ListView) root.findViewById(R.id.list_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefreshlayout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
        mFooter = new TextView(getActivity());
        mFooter.setGravity(Gravity.CENTER);
        // Twelve dp in pixels, rounded: at density 2, 12 * 2 + 0.5 = 24.5 gives 24 px.
        int pad = UIHelper.dp2px(getActivity(), 12);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooter.setText(R.string.arn_loading_more);
        // onCreateView can run again for a new view while the fields remain, so the new list
        // starts without the footer.
        mFooterShown = false;
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first 10 + visible 5 >= total 15, so the last row shows and loads more.
                // A list that fits on one screen passes too (0 + n >= n). An empty list never
                // does.
                if (mHasMore && !mLoading && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Set before loadMore, so scroll events during this load cannot start another.
                    mLoading = true;
                    loadMore();
                }
            }
        });
        // Runs once mListView and mSwipeRefreshLayout are found, and before the adapter is
        // attached.
        initView(root);
        mAdapter = initAdapter();
        mListView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so mListView and mAdapter are already set.
        initData();
    }

    @Override
    public void onRefresh() {
        mLoading = true;
        if (mSwipeRefreshLayout != null) {
            // Also shows the spinner when onRefresh is called directly rather than by a pull.
            mSwipeRefreshLayout.setRefreshing(true);
        }
        refresh();
    }

    /** The load that was running has ended; hasMore lets the end of the list load the next part. */
    public void onLoadFinishHasMore(boolean hasMore) {
        mLoading = false;
        mHasMore = hasMore;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // mListView is null before onCreateView. Example: a report of true with no footer shown
        // adds it; a second true changes nothing.
        if (mListView != null && hasMore != mFooterShown) {
            if (hasMore) {
                // Passing false for isSelectable keeps the footer out of item clicks.
                mListView.addFooterView(mFooter, null, false);
            } else {
                mListView.removeFooterView(mFooter);
            }
            mFooterShown = hasMore;
        }
    }

    public void onLoadFinishHasMore() {
        onLoadFinishHasMore(true);
    }

    public void onLoadFinishNoMore() {
        onLoadFinishHasMore(false);
    }

    @Override
    public void onDestroy() {
        // Results that arrive later see a null adapter and are dropped.
        mAdapter = null;
        super.onDestroy();
    }
}
