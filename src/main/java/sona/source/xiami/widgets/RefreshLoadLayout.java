/*
 * SwipeRefreshLayout that also listens to the scrolling of a ListView or GridView handed to it.
 * onScrollStateChanged starts one load when the list comes to rest on its last row. It sets
 * mLoading so no second load starts until the caller calls setLoading(false). onScroll sets the
 * title background's alpha from how far the header has moved up. Neither happens unless a
 * setListView or setGridView call comes first.
 */
package sona.source.xiami.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

/**
 * Pull-to-refresh layout that also asks for the next page (OnLoadListener.onLoad) when its list or
 * grid is scrolled to the last row and comes to rest. With a header and a title view given, the
 * title's background fades in as the header scrolls away.
 */
public class RefreshLoadLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mOnLoadListener;
    private boolean mLoading;
    private View mHeadView, mTitleView;
    private int mTitleHeight;

    public RefreshLoadLayout(Context context) {
        super(context);
    }

    public RefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        listView.setOnScrollListener(this);
    }

    /**
     * With fadeTitle false, head and title stay null, which turns the fade in onScroll off;
     * titleHeight is stored either way.
     */
    public void setListView(ListView listView, View headView, View titleView, int titleHeight, boolean fadeTitle) {
        listView.setOnScrollListener(this);
        if (fadeTitle) {
            mHeadView = headView;
            mTitleView = titleView;
        }
        mTitleHeight = titleHeight;
    }

    public void setGridView(GridView gridView) {
        gridView.setOnScrollListener(this);
    }

    public void setTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public boolean isLoading() {
        return mLoading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int count = view.getCount();
        // The count > 0 test matters: on an empty list getLastVisiblePosition is -1, which equals
        // count - 1, so without it an empty list would load on every stop.
        if (scrollState == SCROLL_STATE_IDLE && count > 0 && view.getLastVisiblePosition() == count - 1
                && !mLoading && !isRefreshing() && mOnLoadListener != null) {
            // Set before onLoad so idle events during the load do not fire again; only
            // setLoading(false) clears it.
            mLoading = true;
            mOnLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mHeadView == null || mTitleView == null || mTitleView.getBackground() == null) return;
        Drawable background = mTitleView.getBackground();
        int range = mHeadView.getHeight() - mTitleHeight;
        // Once the header row has scrolled out (firstVisibleItem > 0), or the header is no taller
        // than the title, the background is fully opaque.
        if (firstVisibleItem > 0 || range <= 0) {
            background.setAlpha(255);
        } else {
            // Example: a 400 px header and a 100 title height give range 300; with the header top
            // at -150 the alpha is 150 * 255 / 300 = 127. A positive top gives a negative value,
            // which is clamped to 0.
            background.setAlpha(Math.min(255, Math.max(0, -mHeadView.getTop() * 255 / range)));
        }
    }
}
