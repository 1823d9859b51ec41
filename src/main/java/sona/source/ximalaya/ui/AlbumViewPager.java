/*
 * Opens a tabbed ViewPager of album-list or live-radio pages, with one kind of content for each
 * entry point. Each static start method packs a type code, a title and sometimes an id into a
 * Bundle, then opens this fragment through ComFragActivity with the host layout
 * ximalaya_fragactivity. onViewCreated reads the type back and hands off to one case method. The
 * category, local-city and province cases fetch their tab list with XimalayaTask and build one
 * page per returned item in onFinish; the other cases build a single page at once and hide the tab
 * strip. The two view fields are shared between onViewCreated and those callbacks and are cleared
 * in onDestroy.
 */
package sona.source.ximalaya.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import arn.utils.Logger;
import arn.utils.NotProguard;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;

import java.util.List;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;

/**
 * 承载 viewpager 的页面，处理视图逻辑
 */
@NotProguard
public class AlbumViewPager extends BaseFragmentForSona {

    /**
     * Bundle keys written by the start methods and read back in onViewCreated, so a key must stay
     * the same on both sides.
     */
    private static final String IKEY_XIMALAYA_TITLE = "intent_key_ximalaya_title";
    private static final String IKEY_XIMALAYA_CATEGORY_ID = "intent_key_ximalaya_category_id";
    private static final String IKEY_XIMALAYA_ALBUM_TYPE = "intent_key_ximalaya_album_type";
    private static final String IKEY_XIMALAYA_LIVE_PROVINCE_CODE = "intent_key_ximalaya_province_code";
    private static final String IKEY_XIMALAYA_RANK_KEY = "intent_key_ximalaya_rank_key";
    private static Logger logger = Logger.getLogger();
    /**
     * Both views are set in onViewCreated and nulled in onDestroy; the async onFinish callbacks
     * treat a null mViewPager as "view gone" and do nothing.
     */
    private SmartTabLayout viewPagerTab;
    private ViewPager mViewPager;

    /**
     * Sends no code, because this page fetches the province list itself and makes one tab per
     * province.
     */
    public static void startProvinceRadio(Context con) {//电台—省份
        Bundle b = new Bundle();
        b.putInt(IKEY_XIMALAYA_ALBUM_TYPE, TYPE_FORM_LIVE_PROVINCE);
        b.putString(IKEY_XIMALAYA_TITLE, "省市台");
        ComFragActivity.startMe(con, AlbumViewPager.class.getName(), R.layout.ximalaya_fragactivity, b);
    }

    /**
     * The province code is passed on as the XimalayaTask argument in caseFromLiveLocal, which asks
     * for that province's cities.
     */
    public static void startLocalRadio(Context con, String provinceCode) {//电台—本地
        Bundle b = new Bundle();
        b.putInt(IKEY_XIMALAYA_ALBUM_TYPE, TYPE_FORM_LIVE_LOCAL);
        b.putString(IKEY_XIMALAYA_TITLE, "本地台");
        b.putString(IKEY_XIMALAYA_LIVE_PROVINCE_CODE, provinceCode);
        ComFragActivity.startMe(con, AlbumViewPager.class.getName(), R.layout.ximalaya_fragactivity, b);
    }

    public static void startNationRadio(Context con) {//电台—国家
        Bundle b = new Bundle();
        b.putInt(IKEY_XIMALAYA_ALBUM_TYPE, TYPE_FORM_LIVE_NATION);
        b.putString(IKEY_XIMALAYA_TITLE, "国家台");
        ComFragActivity.startMe(con, AlbumViewPager.class.getName(), R.layout.ximalaya_fragactivity, b);
    }

    public static void startNetRadio(Context con) {//电台—网络
        Bundle b = new Bundle();
        b.putInt(IKEY_XIMALAYA_ALBUM_TYPE, TYPE_FORM_LIVE_NET);
        b.putString(IKEY_XIMALAYA_TITLE, "网络台");
        ComFragActivity.startMe(con, AlbumViewPager.class.getName(), R.layout.ximalaya_fragactivity, b);
    }

    /**
     * categoryId is both the TagsList task argument and part of every tab's bundle, together with
     * that tab's tag name.
     */
    public static void startCategory(Context con, String categoryName, String categoryId) {
        Bundle b = new Bundle();
        b.putString(IKEY_XIMALAYA_TITLE, categoryName);
        b.putString(IKEY_XIMALAYA_CATEGORY_ID, categoryId);
        b.putInt(IKEY_XIMALAYA_ALBUM_TYPE, TYPE_FROM_CATEGORY);
        ComFragActivity.startMe(con, AlbumViewPager.class.getName(), R.layout.ximalaya_fragactivity, b);
    }

    public static void startRankRadio(Context con) {//电台—排行榜
        Bundle b = new Bundle();
        b.putInt(IKEY_XIMALAYA_ALBUM_TYPE, TYPE_FORM_LIVE_RANK);
        b.putString(IKEY_XIMALAYA_TITLE, "电台排行榜");
        ComFragActivity.startMe(con, AlbumViewPager.class.getName(), R.layout.ximalaya_fragactivity, b);
    }

    /**
     * rankKey ends up in the bundle of the single AlbumList page built by caseFromRankAlbum;
     * rankName becomes the top title.
     */
    public static void startRankAlbums(Context con, String rankKey, String rankName) {
        Bundle b = new Bundle();
        b.putInt(IKEY_XIMALAYA_ALBUM_TYPE, TYPE_FORM_RANK_ALBUM);
        b.putString(IKEY_XIMALAYA_RANK_KEY, rankKey);
        b.putString(IKEY_XIMALAYA_TITLE, rankName);
        ComFragActivity.startMe(con, AlbumViewPager.class.getName(), R.layout.ximalaya_fragactivity, b);
    }

    /**
     * Type codes that select a branch in onViewCreated; only their being distinct matters. The
     * default when no type is stored is TYPE_FORM_LIVE_NET.
     */
    private static final int TYPE_FROM_CATEGORY = 10001;
    private static final int TYPE_FORM_LIVE_LOCAL = 10002;
    private static final int TYPE_FORM_LIVE_NATION = 10003;
    private static final int TYPE_FORM_LIVE_PROVINCE = 10004;
    private static final int TYPE_FORM_LIVE_NET = 10005;
    private static final int TYPE_FORM_LIVE_RANK = 10006;
    private static final int TYPE_FORM_RANK_ALBUM = 10007;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the pager and tab strip come from this layout; the back button and title bar belong
        // to the host activity's layout.
        View rootView = inflater.inflate(R.layout.ximalaya_activity, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the views lets a network callback that arrives after destruction return early
        // instead of touching a dead pager.
        mViewPager = null;
        viewPagerTab = null;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // Looked up in the activity rather than in v, since these views sit in the host layout;
        // the null checks let the fragment run in a host that lacks them.
        View back = getActivity().findViewById(R.id.ximalaya_back_img);
        if (back != null)
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        TextView tv = (TextView) getActivity().findViewById(R.id.ximalaya_top_tv);
        if (tv != null)
            tv.setText(getArguments().getString(IKEY_XIMALAYA_TITLE));
        mViewPager = (ViewPager) v.findViewById(R.id.ximalaya_viewpager);
        viewPagerTab = (SmartTabLayout) v.findViewById(R.id.viewpagertab);

        Bundle b = getArguments();
        // With no stored type the page falls back to the network-radio case, a single LiveRadio
        // page.
        int type = getArguments().getInt(IKEY_XIMALAYA_ALBUM_TYPE, TYPE_FORM_LIVE_NET);
        // Keeps up to four pages on each side of the current one alive, so swiping among nearby
        // tabs does not recreate their fragments.
        mViewPager.setOffscreenPageLimit(4);
        switch (type) {
            case TYPE_FROM_CATEGORY:
                logger.i("TYPE_FROM_CATEGORY");
                caseFromCategory(b.getString(IKEY_XIMALAYA_CATEGORY_ID));
                break;
            case TYPE_FORM_LIVE_LOCAL:
                logger.i("TYPE_FORM_LIVE_LOCAL");
                caseFromLiveLocal(b.getString(IKEY_XIMALAYA_LIVE_PROVINCE_CODE));
                break;
            case TYPE_FORM_LIVE_NATION:
                logger.i("TYPE_FORM_LIVE_NATION");
                caseFromLiveNation();
                break;
            case TYPE_FORM_LIVE_PROVINCE:
                logger.i("TYPE_FORM_LIVE_PROVINCE");
                caseFromLiveProvince();
                break;
            case TYPE_FORM_LIVE_NET:
                logger.i("TYPE_FORM_LIVE_NET");
                caseFromLiveNet();
                break;
            case TYPE_FORM_LIVE_RANK:
                logger.i("TYPE_FORM_LIVE_RANK");
                caseFromLiveRank();
                break;
            case TYPE_FORM_RANK_ALBUM:
                logger.i("TYPE_FORM_RANK_ALBUM");
                caseFromRankAlbum(b.getString(IKEY_XIMALAYA_RANK_KEY));
                break;
            // An unknown type sets no adapter, leaving an empty pager.
            default:
                break;

        }

    }

    /**
     * 点击分类
     *
     * @param cid 分类 id
     */
    private void caseFromCategory(final String cid) {
        // Runs the TagsList request on a new cached thread pool with cid as the argument; onFinish
        // makes one AlbumList tab per tag, titled by tag_name.
        new XimalayaTask<>(getActivity(), XimalayaTask.Method.TagsList, new CCallBack<List<XimalayBean.Tag>>() {

            @Override
            public void onFinish(List<XimalayBean.Tag> data) {
                // The fragment may have been destroyed while the request was running.
                if (mViewPager == null)
                    return;
                // A null list leaves the pager empty; onCache and onFailure do nothing, so a
                // failed request also shows no tabs.
                if (data != null) {
                    FragmentPagerItems.Creator creator = FragmentPagerItems.with(getActivity());
                    String title;
                    for (XimalayBean.Tag b : data) {
                        title = b.tag_name;
                        creator.add(b.tag_name, AlbumList.class, AlbumList.getBundleFromCategory(cid, title));
                    }
                    // Checked again after the loop, right before getChildFragmentManager, which
                    // needs the fragment to still be attached to its activity.
                    FragmentActivity activity = getActivity();
                    if (activity == null)
                        return;
                    if (mViewPager == null || viewPagerTab == null)
                        return;
                    // Using the child manager makes the page fragments belong to this fragment
                    // rather than to the activity.
                    FragmentManager manager = getChildFragmentManager();
                    FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(manager, creator.create());
                    mViewPager.setAdapter(adapter);
                    // The strip is bound after the adapter is set, so it builds its tabs from the
                    // adapter's page titles.
                    viewPagerTab.setViewPager(mViewPager);
                }
            }

            @Override
            public void onCache(List<XimalayBean.Tag> data) {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), cid);
    }

    /**
     * 从回放地方电台处获取
     */
    private void caseFromLiveLocal(final String provinceCode) {

        // Fetches the cities of provinceCode; each City becomes a LiveRadio tab titled city_name,
        // with a bundle built from city_code.
        new XimalayaTask<>(getActivity(), XimalayaTask.Method.LiveCities, new CCallBack<List<XimalayBean.City>>() {
            @Override
            public void onCache(List<XimalayBean.City> data) {
            }

            @Override
            public void onFinish(List<XimalayBean.City> data) {
                if (mViewPager == null)
                    return;
                if (data != null) {
                    FragmentPagerItems.Creator creator = FragmentPagerItems.with(getActivity());
                    for (XimalayBean.City i : data) {
                        creator.add(i.city_name, LiveRadio.class, LiveRadio.getBundleRadioCity(i.city_code));
                    }
                    FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), creator.create());
                    mViewPager.setAdapter(adapter);
                    viewPagerTab.setViewPager(mViewPager);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), provinceCode);
    }

    /**
     * 从回放国家台处获取
     */
    private void caseFromLiveNation() {
        // A single untitled page; the strip is still bound to the pager, then hidden, since one
        // tab gives nothing to switch between.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), FragmentPagerItems.with(getActivity()).add("", LiveRadio.class, LiveRadio.getBundleRadioNation()).create());
        mViewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setVisibility(View.GONE);
    }

    /**
     * 从回放网络电台处获取
     */
    private void caseFromLiveNet() {
        // Same single-page pattern as the nation case, with the network-radio bundle.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), FragmentPagerItems.with(getActivity()).add("", LiveRadio.class, LiveRadio.getBundleRadioNet()).create());
        mViewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setVisibility(View.GONE);
    }

    /**
     * 从回放省市电台处获取
     */
    private void caseFromLiveProvince() {
        // The request takes no parameters, so an empty argument array is passed; each returned
        // Province becomes a LiveRadio tab named province_name.
        new XimalayaTask<>(getActivity(), XimalayaTask.Method.LiveProvinces, new CCallBack<List<XimalayBean.Province>>() {
            @Override
            public void onCache(List<XimalayBean.Province> data) {
            }

            @Override
            public void onFinish(List<XimalayBean.Province> data) {
                if (mViewPager == null)
                    return;
                if (data != null) {
                    FragmentPagerItems.Creator creator = FragmentPagerItems.with(getActivity());
                    for (XimalayBean.Province i : data) {
                        creator.add(i.province_name, LiveRadio.class, LiveRadio.getBundleRadioProvince(i.province_code));
                    }
                    FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), creator.create());
                    mViewPager.setAdapter(adapter);
                    viewPagerTab.setViewPager(mViewPager);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
    }

    /**
     * 从回放排行榜电台获取
     */
    private void caseFromLiveRank() {
        // A single LiveRadio page built from the radio-rank bundle, with the tab strip hidden.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), FragmentPagerItems.with(getActivity()).add("", LiveRadio.class, LiveRadio.getBundleRadioRank()).create());
        mViewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setVisibility(View.GONE);
    }

    /**
     * 从回放排行榜相关获取
     */
    private void caseFromRankAlbum(String key) {
        // A single AlbumList page built from the rank key given to startRankAlbums, with the tab
        // strip hidden.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), FragmentPagerItems.with(getActivity()).add("", AlbumList.class, AlbumList.getBundleFromRnak(key)).create());
        mViewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setVisibility(View.GONE);
    }
}
