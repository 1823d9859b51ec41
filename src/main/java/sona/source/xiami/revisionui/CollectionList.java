/*
 * Screen that pages through collections fetched by XiamiTask and opens one on tap. The activity
 * only hosts a SongList fragment in its content frame. The fragment's first load goes initData,
 * then refresh, then loadMore: refresh resets the page counter and loadMore bumps it before each
 * request. Each page is appended to the adapter, and a full page of PAGE_SIZE means more may
 * follow. A tap fetches that collection's details on the same executor and, on success, opens
 * CommonSongListWithCover with them.
 */
package sona.source.xiami.revisionui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.utils.ImgLoader;
import arn.utils.ListUtils;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.xiami.Collection;
import com.quavitia.source.bean.xiami.XiamiBean;
import com.quavitia.source.bean.xiami.XiamiSong;
import com.quavitia.source.task.XiamiTask;
import com.quavitia.ui.BaseAppCompatActivity;
import com.quavitia.ui.BaseListFragmentForSona;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sona.source.xiami.R;

/**
 * 精选集列表
 */
public class CollectionList extends BaseAppCompatActivity {


    /**
     * Starts the screen with no extras; the fragment needs no arguments, because it fetches all of
     * its data itself.
     */
    public static void start(Context context) {
        Intent it = new Intent(context, CollectionList.class);
        context.startActivity(it);
    }

    /**
     * 添加fragment
     *
     * @param fragment #
     */
    protected void addFragment(Fragment fragment) {
        // Adds into the frame found in onCreate, so it must only be called after onCreate has set
        // mContentView, or getId() fails on null.
        getSupportFragmentManager()
                .beginTransaction()
                .add(mContentView.getId(), fragment)
                .commit();
    }

    protected void addFragment(String className) {
        FragmentManager fm = getSupportFragmentManager();
        // Fragment.instantiate builds the fragment from its class name through its public
        // no-argument constructor.
        Fragment fragment = Fragment.instantiate(this, className);
        fm.beginTransaction()
                .add(mContentView.getId(), fragment)
                .commit();
    }

    FrameLayout mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_container);
        mContentView = (FrameLayout) findViewById(R.id.xiami_content);
        // On recreation the fragment manager restores the fragment it already had, so adding
        // another one here would stack a second list on top of it.
        if (savedInstanceState == null) {
            addFragment(SongList.newInstance());
        }
    }

    /**
     * 精选集列表
     */
    public static class SongList extends BaseListFragmentForSona<Collection.UserGetResponseBean.DataBean.CollectsBean> {
        /**
         * Static, so every SongList instance sends page loads and detail lookups through this one
         * worker thread, and they run one at a time in submission order.
         */
        private static ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();

        public static SongList newInstance() {
            Bundle args = new Bundle();
            SongList fragment = new SongList();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Holds the page number of the last request. refresh sets it to 0, and loadMore's
         * increment turns that into page 1, so the first request is page 1 and the next is page 2.
         */
        private int mPage = 1;
        private static final int PAGE_SIZE = 15;

        @Override
        protected int getLayoutId() {
            return R.layout.xiami_common_list;
        }

        @Override
        protected BaseListAdapter<Collection.UserGetResponseBean.DataBean.CollectsBean> initAdapter() {
            return new BaseListAdapter<Collection.UserGetResponseBean.DataBean.CollectsBean>(getActivity()) {

                /**
                 * @param position 位置
                 * @param view     /
                 * @param parent   /
                 * @return 视图
                 */
                @Override
                public View bindView(int position, View view, ViewGroup parent) {
                    // A recycled row is reused only when it carries a tag; otherwise a fresh row
                    // is inflated.
                    if (null == view || view.getTag() == null) {
                        view = inflater.inflate(R.layout.xiami_collection_item, null);
                    }
                    ImageView iv_collection_cover = ViewHolder.get(view, R.id.iv_collection_cover);
                    ImageView iv_collection_author_avatar = ViewHolder.get(view, R.id.iv_collection_author_avatar);
                    TextView tv_collection_name = ViewHolder.get(view, R.id.tv_collection_name);
                    TextView tv_collection_author = ViewHolder.get(view, R.id.tv_collection_author);
                    TextView tv_collection_info = ViewHolder.get(view, R.id.tv_collection_info);

                    Collection.UserGetResponseBean.DataBean.CollectsBean item = getItem(position);


                    ImgLoader.display(iv_collection_cover, item.getLogo());
                    ImgLoader.displayRound(iv_collection_author_avatar, item.getAuthorAvatar());

                    UIHelper.setText(tv_collection_name, item.getCollectName());
                    UIHelper.setText(tv_collection_author, item.getUserName());
                    // One pass of replace collapses each doubled line break, and trim removes the
                    // outer whitespace: "a\n\nb\n" becomes "a\nb". Three breaks in a row only drop
                    // to two.
                    UIHelper.setText(tv_collection_info, item.getDescription().replace("\n\n", "\n").trim());

                    return view;
                }
            };
        }

        @Override
        protected void initData() {
            // Loads the first page by going through the same refresh path used by pull-to-refresh.
            onRefresh();
        }

        @Override
        public void initView(View view) {
            initTitle("精选集");
        }

        @Override
        protected void loadMore() {
            // The counter moves forward before the request goes out, so the callback has no way to
            // tell which page it was answering.
            mPage++;

            XiamiTask.getCollections(getActivity(), mPage, PAGE_SIZE, newSingleThreadExecutor, new CCallBack<Collection>() {

                @Override
                public void onFailure(int code, String message) {
                    onLoadFinishNoMore();
                }

                @Override
                public void onFinish(Collection data) {
                    // A null response at any level, or an empty collects list, is handed to
                    // onFailure, which ends paging with no more pages.
                    if (null == data || data.getUserGetResponse() == null || data.getUserGetResponse().getData() == null || ListUtils.isEmpty(data.getUserGetResponse().getData().getCollects())) {
                        onFailure(-80000002, "");
                        return;
                    }
                    List<Collection.UserGetResponseBean.DataBean.CollectsBean> collects = data.getUserGetResponse().getData().getCollects();
                    mAdapter.addAll(collects);
                    // A full page of 15 means more may follow, while 9 items mean this was the
                    // last page. If the last page happens to hold exactly 15, the next request
                    // comes back empty and ends paging through the failure path.
                    if (collects.size() == PAGE_SIZE) {
                        onLoadFinishHasMore();
                    } else {
                        onLoadFinishNoMore();
                    }
                }
            });
        }

        @Override
        protected void refresh() {
            // Set to 0, not 1, because loadMore increments first.
            mPage = 0;
            loadMore();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // String concatenation turns the list id into the string form that collectionDetails
            // takes.
            String listId = "" + mAdapter.getItem(position).getListId();
            // The loading indicator is shown here, and every branch of the callback below calls
            // stopLoading, so it never stays on.
            startLoading();
            XiamiTask.collectionDetails(getActivity(), listId, newSingleThreadExecutor, new CCallBack<XiamiBean.CollectionDetails>() {

                @Override
                public void onFailure(int code, String message) {
                    stopLoading();
                    Log.e("onFailure", code + "===" + message);
                    UIHelper.toast(getActivity(), "fail");
                }

                @Override
                public void onFinish(XiamiBean.CollectionDetails data) {
                    stopLoading();
                    // A null response, UGR part or data part is reported as a plain "fail" toast
                    // and logged; no screen is opened.
                    if (null == data || data.getUgr() == null || data.getUgr().getData() == null) {
                        Log.e("onFinish", "" + data);
                        UIHelper.toast(getActivity(), "fail");
                        return;
                    }
                    XiamiBean.CollectionDetails.UGR.DataBean data1 = data.getUgr().getData();
                    // The logo goes through covertLogoLinkLarge before use as the cover, and the
                    // song list is copied into an ArrayList for the next screen.
                    CommonSongListWithCover.start(getActivity(),
                            data1.getCollectName(),
                            data1.getDescription(),
                            XiamiSong.covertLogoLinkLarge(data1.getLogo()),
                            ListUtils.covert2ArrayList(data1.getSongs()));
                }
            });
        }

    }
}
