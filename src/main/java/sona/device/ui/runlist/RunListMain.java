/*
 * Fetches the device's run lists once the view exists and shows them as three pages (track, album,
 * radio) in a ViewPager driven by a radio group instead of the visible tab strip. onViewCreated
 * binds the views, links radio buttons to pages, creates the Handler, then calls getDate, which
 * picks the SPlay request or the older HTTP request by protocol version. Both callbacks group
 * songs by list id, map ids 0, 1 and 2 to the three pages and select the page named by the running
 * index. onDestroy unregisters the receiver from onCreate and clears the views so late callbacks
 * stop at their null checks.
 */
package sona.device.ui.runlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import arn.utils.Utils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.entity.Runlist;
import com.quavitia.deviceapi.request.RuntimeTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.entity.PlayerRunlist;
import com.quavitia.splay.manager.SPlayPlayerManager;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.utils.BroadcastManager;
import com.quavitia.utils.ProtocolVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sona.device.R;

// 分类显示runlist

public class RunListMain extends BaseFragmentForSona {

    /**
     * Holds the three run-list pages; set in onViewCreated and cleared in onDestroy, which is why
     * both callbacks test it for null before use.
     */
    private ViewPager mViewPager;
    /**
     * Bound to the pager so it tracks the pages, but hidden in onViewCreated; rbTab is the tab bar
     * users actually see.
     */
    private SmartTabLayout viewPagerTab;
    private RadioGroup rbTab;
    /**
     * Created in onViewCreated just before getDate, so it already exists when the new-protocol
     * callback posts its view work to it.
     */
    private Handler handler;
    private FragmentPagerItemAdapter adapter;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The instance returned by the registration in onCreate, kept because onDestroy needs this
     * same object to unregister it.
     */
    private BroadcastReceiver broadcastReceiver;
    private View mRunlistView;
    private View mDlnaView;

    /**
     * Chooses the request by protocol version: HTTP devices go through RuntimeTask, the rest
     * through SPlayPlayerManager; both end by filling the same pager and radio group.
     */
    private void getDate() {
        if (ProtocolVersion.isHttpDevice()) {
            getDataByOldProtocol();
        } else {
            getDataByNewProtocol();
        }
    }
    /**
     * Takes no arguments; all content is fetched from the device once the view is created.
     */
    public static RunListMain newInstance() {
        RunListMain fragment = new RunListMain();
        return fragment;
    }

    public void getDataByNewProtocol() {
        SPlayPlayerManager.instance().getPlayerRunlist(PoxyService.getDeviceIp(), new CCallBack<PlayerRunlist>() {
            @Override
            public void onFinish(PlayerRunlist playerRunlist) {
                // Returns without building pages when the reply or its song lists are missing, so
                // the pager keeps no adapter.
                if (playerRunlist == null || playerRunlist.getArgs() == null || playerRunlist.getArgs().getRunlist().getList() == null) {
                    return;
                }
                logger.d("onFinish() called with: playerRunlist = [" + playerRunlist + "]");

                // Index of the list now playing; it decides both the first page shown and which
                // radio button is checked.
                final int running = playerRunlist.getArgs().getRunlist().getRunning();
                // Lists are keyed by their own id, not their position, so a reply ordered 2, 0, 1
                // still lands on the right pages; a repeated id keeps the last list put.
                SparseArray<List<PlayerRunlist.Song>> sparseArray = new SparseArray<>();
                for (int i = 0; i < playerRunlist.getArgs().getRunlist().getList().size(); i++) {
                    PlayerRunlist.SingleList singleList = playerRunlist.getArgs().getRunlist().getList().get(i);
                    sparseArray.put(singleList.getId(), singleList.getSong_list());
                }

                // Id 0 fills the track page; an id missing from the reply gives an empty page, and
                // ids other than 0, 1 and 2 are never read.
                final ArrayList<SonaSound> list1 = new ArrayList<>();
                List<PlayerRunlist.Song> songList = sparseArray.get(0);
                if (songList != null) {
                    for (int i = 0; i < songList.size(); i++) {
                        list1.add(songList.get(i).getSonaSound());
                    }
                }

                // Id 1 fills the album page.
                final ArrayList<SonaSound> list2 = new ArrayList<>();
                List<PlayerRunlist.Song> songList2 = sparseArray.get(1);
                if (songList2 != null) {
                    for (int i = 0; i < songList2.size(); i++) {
                        list2.add(songList2.get(i).getSonaSound());
                    }
                }

                // Id 2 fills the radio page.
                final ArrayList<SonaSound> list3 = new ArrayList<>();
                List<PlayerRunlist.Song> songList3 = sparseArray.get(2);
                if (songList3 != null) {
                    for (int i = 0; i < songList3.size(); i++) {
                        list3.add(songList3.get(i).getSonaSound());
                    }
                }

                // View changes are posted to the handler made in onViewCreated instead of running
                // inside the request callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stops when onDestroy has already cleared the views or the fragment no
                        // longer has an activity.
                        if (mViewPager == null || viewPagerTab == null || getActivity() == null) {
                            return;
                        }

                        // Page order 0, 1, 2 matches the list ids, and the second getBundle
                        // argument hands that same index to each RunListFragment.
                        adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), FragmentPagerItems.with(new WeakReference<Context>(getActivity()).get())
                                .add(getString(R.string.track), RunListFragment.class, RunListFragment.getBundle(list1, 0))
                                .add(getString(R.string.album), RunListFragment.class, RunListFragment.getBundle(list2, 1))
                                .add(R.string.radio, RunListFragment.class, RunListFragment.getBundle(list3, 2))
                                .create());
                        mViewPager.setAdapter(adapter);
                        viewPagerTab.setViewPager(mViewPager);
                        // For running 1 this opens the album page and checks rb_album; any value
                        // other than 0 or 1, such as 2 or 7, checks rb_radio.
                        mViewPager.setCurrentItem(running);
                        // Checking a button also fires the group listener from onViewCreated,
                        // which calls setCurrentItem for the same page a second time.
                        rbTab.check(running == 0 ? R.id.rb_track : (running == 1 ? R.id.rb_album : R.id.rb_radio));

                        // Keeps the radio group in step when the user swipes; the listener in
                        // onViewCreated handles the other direction, taps moving the pager.
                        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i1) {

                            }

                            @Override
                            public void onPageSelected(int i) {
                                // Only positions 0 to 2 exist, so other positions change nothing.
                                if (i == 0) {
                                    rbTab.check(R.id.rb_track);
                                } else if (i == 1) {
                                    rbTab.check(R.id.rb_album);
                                } else if (i == 2) {
                                    rbTab.check(R.id.rb_radio);
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failed request is only logged and no pages are built.
                logger.d("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
            }
        });
    }

    /**
     * Does the same grouping and page build as getDataByNewProtocol for the HTTP reply, whose
     * running index and list ids arrive as strings and go through Utils.string2Int with 0 as the
     * fallback argument.
     */
    public void getDataByOldProtocol() {
        RuntimeTask.getRunlist(PoxyService.getDeviceIp(), new CCallBack<Runlist>() {
            @Override
            public void onFinish(Runlist runTimePlayList) {

                if (runTimePlayList == null || runTimePlayList.list == null) {
                    return;
                }

                logger.d("onFinish() called with: runTimePlayList = [" + runTimePlayList + "]");

                // With running "1" this gives 1, so the album page opens and rb_album is checked.
                final int running = Utils.string2Int(runTimePlayList.running, 0);
                SparseArray<List<Runlist.Song>> sparseArray = new SparseArray<>();
                for (int i = 0; i < runTimePlayList.list.size(); i++) {
                    Runlist.SingleList singleList = runTimePlayList.list.get(i);
                    // The parsed id is the key, so as in the new path a repeated id keeps the last
                    // list put.
                    sparseArray.put(Utils.string2Int(singleList.id, 0), singleList.song_list);
                }

                final ArrayList<SonaSound> list1 = new ArrayList<>();
                List<Runlist.Song> songList = sparseArray.get(0);
                if (songList != null) {
                    for (int i = 0; i < songList.size(); i++) {
                        list1.add(songList.get(i).getSonaSound());
                    }
                }

                final ArrayList<SonaSound> list2 = new ArrayList<>();
                List<Runlist.Song> songList2 = sparseArray.get(1);
                if (songList2 != null) {
                    for (int i = 0; i < songList2.size(); i++) {
                        list2.add(songList2.get(i).getSonaSound());
                    }
                }

                final ArrayList<SonaSound> list3 = new ArrayList<>();
                List<Runlist.Song> songList3 = sparseArray.get(2);
                if (songList3 != null) {
                    for (int i = 0; i < songList3.size(); i++) {
                        list3.add(songList3.get(i).getSonaSound());
                    }
                }

                // Same guard as the new-protocol path, but here the views are updated directly in
                // the callback with no handler post.
                if (mViewPager == null || viewPagerTab == null || getActivity() == null) {
                    return;
                }

                adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), FragmentPagerItems.with(new WeakReference<Context>(getActivity()).get())
                        .add(getString(R.string.track), RunListFragment.class, RunListFragment.getBundle(list1, 0))
                        .add(getString(R.string.album), RunListFragment.class, RunListFragment.getBundle(list2, 1))
                        .add(R.string.radio, RunListFragment.class, RunListFragment.getBundle(list3, 2))
                        .create());
                // Unlike the new-protocol path, no page-change listener is added here, so only
                // taps on the radio group change the checked button.
                mViewPager.setAdapter(adapter);
                viewPagerTab.setViewPager(mViewPager);
                mViewPager.setCurrentItem(running);
                rbTab.check(running == 0 ? R.id.rb_track : (running == 1 ? R.id.rb_album : R.id.rb_radio));

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                logger.e("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the application context so the manager is not tied to this fragment's activity.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        // Keeps the returned receiver for onDestroy to unregister; its callback only logs the
        // sound-change event.
        broadcastReceiver = BroadcastManager.onEventSoundChange(localBroadcastManager, new CCallBack() {
            @Override
            public void onFinish(Object o) {
                logger.d("onFinish() called with: o = [" + o + "]");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sona_runlist, container, false);
    }

    @Override
    public void onDestroy() {
        // Runs before the field is nulled, since unregistering needs the same receiver instance.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
        // With the views cleared, a request that finishes after destroy returns at its null check
        // instead of touching them.
        mViewPager = null;
        viewPagerTab = null;
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        this.viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        rbTab = (RadioGroup) view.findViewById(R.id.rg_runlist_tab);
        mRunlistView = view.findViewById(R.id.ll_runlist);
        mDlnaView = view.findViewById(R.id.tv_dlna_sound);
        viewPagerTab.setVisibility(View.GONE);

        // Taps move the pager to the matching page; the ids checked here are the same three set by
        // the data callbacks.
        rbTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rb_track) {
                    mViewPager.setCurrentItem(0);
                } else if (checkedId == R.id.rb_album) {
                    mViewPager.setCurrentItem(1);
                } else if (checkedId == R.id.rb_radio) {
                    mViewPager.setCurrentItem(2);
                }
            }
        });

        // Must be created before getDate runs, and because it is made here it posts to the thread
        // running onViewCreated.
        handler = new Handler();
        getDate();
    }
}
