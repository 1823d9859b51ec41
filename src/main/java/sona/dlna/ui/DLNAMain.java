/*
 * Hosts the DLNA media screen. When the view is created, a background thread scans the device if
 * the database is empty, starts DLNA and the media server, and then messages a handler. The
 * handler builds four tabbed pages (tracks, artists, albums, folders), hides the loading view and
 * binds the tab strip. A local broadcast sent through refreshMedia triggers the same rebuild, so
 * ScanMedia can ask for fresh lists after a rescan. The receiver is registered in onCreate and
 * removed in onDestroy, and the chosen tab index is kept in a static field so that each rebuild
 * reopens that page.
 */
package sona.dlna.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import arn.utils.Logger;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import com.quavitia.dlna.db.DBMediaInterface;
import com.quavitia.dlna.db.entity.Media;
import com.quavitia.dlna.tools.DlnaTools;
import com.quavitia.dlna.tools.FileScan;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import sona.dlna.R;

public class DLNAMain extends BaseFragmentForSona {
  private ViewPager mViewPager;
  /**
   * Static, so every instance shares it and it outlives this fragment; each rebuild selects this
   * page again.
   */
  private static int PAGE_POSITION = 0;
  private static final String ACTION_DLNA_REFRESH_MEDIA = "arn.sona.dlna.refreshmedia";
  private static final int MSG_SCAN_FINISH = 3;
  private View viewLoading;
  private Logger logger = Logger.getLogger();
  private LocalBroadcastManager lbm;
  /**
   * Changes no views itself; it sends the same message the scan thread sends, so the pager is
   * rebuilt by the handler.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Message msg = new Message();
      msg.what = MSG_SCAN_FINISH;
      handler.sendMessage(msg);
    }
  };
  private FragmentPagerItemAdapter adapter;
  private SmartTabLayout viewPagerTab;
  /**
   * MyHandler keeps only a weak reference to the fragment, so a pending message does not keep a
   * destroyed fragment reachable.
   */
  private Handler handler = new MyHandler(this);

  private static class MyHandler extends Handler {
    WeakReference<DLNAMain> mWeak;

    MyHandler(DLNAMain dlnaMain) {
      mWeak = new WeakReference<DLNAMain>(dlnaMain);
    }

    @Override
    public void handleMessage(Message msg) {
      DLNAMain dlnaMain = mWeak.get();
      // A message may arrive after the fragment is collected or detached, for example when the
      // scan thread ends late. Touching views then would fail, so the message is dropped.
      if (dlnaMain == null || !dlnaMain.isAdded()) {
        return;
      }
      if (msg.what == MSG_SCAN_FINISH) {
        // A new adapter is created for every message, so a refresh broadcast replaces the pager's
        // adapter rather than updating the old one.
        dlnaMain.adapter = new FragmentPagerItemAdapter(
              dlnaMain.getChildFragmentManager(), FragmentPagerItems.with(dlnaMain.getActivity())
              .add(R.string.track, TrackList.class)
              .add(R.string.artist, ArtistList.class)
              .add(R.string.album, AlbumList.class)
              .add(R.string.folder, FolderList.class)
              .create());
        dlnaMain.mViewPager.setAdapter(dlnaMain.adapter);
        // Restores the last selected tab from PAGE_POSITION.
        dlnaMain.mViewPager.setCurrentItem(PAGE_POSITION);
        dlnaMain.viewLoading.setVisibility(View.GONE);
        dlnaMain.viewPagerTab.setViewPager(dlnaMain.mViewPager);
      }
    }
  }

  public static void refreshMedia(Context context) {
    // Sent through LocalBroadcastManager, so only receivers in this app process get it, and each
    // registered DLNAMain rebuilds its pages.
    Intent intent = new Intent(ACTION_DLNA_REFRESH_MEDIA);
    //发送广播
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void startMe(Context context) {
    ComFragActivity.startMe(context, DLNAMain.class.getName(), null);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dlna_main, container, false);
  }

  /**
   * Runs off the main thread. It scans the device only when the database holds no media. It then
   * starts DLNA (init runs once), calls startDms and always signals the handler.
   */
  private void startScan() {
    // The activity is captured before the thread starts, because getActivity returns null once the
    // fragment is detached.
    final FragmentActivity activity = getActivity();
    new Thread(new Runnable() {
      @Override
      public void run() {
        List<Media> medias = DBMediaInterface.loadMedias(activity);
        if (medias == null || medias.size() == 0) {
          // Full scan with no filter and no folder list. When the database already holds media,
          // this is skipped and the stored rows are used.
          FileScan.scanMediaAndSaveDB(activity, false, null);
        }

        DlnaTools.getInstance().init(activity);
        DlnaTools.getInstance().startDms();

        Message msg = new Message();
        msg.what = MSG_SCAN_FINISH;
        // The message passes the result to the handler, which changes the views instead of this
        // worker thread.
        handler.sendMessage(msg);
      }
    }).start();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lbm = LocalBroadcastManager.getInstance(getActivity());
    lbm.registerReceiver(receiver, new IntentFilter(ACTION_DLNA_REFRESH_MEDIA));
  }

  @Override
  public void onDestroy() {
    // Pairs with the registration in onCreate, so the receiver is not left registered after the
    // fragment is destroyed.
    lbm.unregisterReceiver(receiver);
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.base_title_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
    view.findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ScanMedia.startMe(getActivity());
      }
    });
    viewLoading = view.findViewById(R.id.layout_loading);

    // The scan result is applied through the handler, which reads mViewPager and viewPagerTab.
    // Those fields are assigned below and must be set before that message is handled.
    startScan();

    mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
    // With four pages, a limit of 3 keeps every other page alive from any tab, so switching tabs
    // does not reload lists.
    mViewPager.setOffscreenPageLimit(3);
    viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
    viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Stored so that the next rebuild, or a new DLNAMain, opens this tab.
        PAGE_POSITION = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }
}
