/*
 * Lists media tracks from the database: all of them, or those of one artist, album or folder. The
 * choice comes from a type and id stored in the fragment arguments by the getBundle and start
 * helpers. onCreate reads the type and the matching key into fields; initData then runs the
 * matching query, and initView hides the title bar only for the all-tracks view. Tapping a track
 * hands the whole shown list to DlnaTools, converts the tapped item to a SonaSound and queues it
 * through PoxyService. The first successful play is preceded by switching the device input to
 * wifi.
 */
package sona.dlna.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.UIHelper;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.dlna.db.DBMediaInterface;
import com.quavitia.dlna.db.entity.Media;
import com.quavitia.dlna.tools.DlnaTools;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.manager.SPlayPlayerManager;
import com.quavitia.ui.ComFragActivity;

import java.util.List;

import sona.dlna.R;

public class TrackList extends BaseListFragment<Media> {
  /**
   * Holds an int for artists but a String for albums and folders, so onCreate must use the getter
   * that matches the type.
   */
  private static final String IKEY_ID = "ikey_id";
  private static final String IKEY_TYPE = "ikey_type";
  private static final int TYPE_TRACK = 0;
  private static final int TYPE_ARTIST = 1;
  private static final int TYPE_ALBUM = 2;
  private static final int TYPE_FOLDER = 3;

  /**
   * The default of 0 is TYPE_TRACK.
   */
  private int type = 0;
  private int artistId;
  private String pathMd5;
  private String albumName;
  /**
   * Stays true until changeInputMode reports success, so every tap before that requests the input
   * switch again.
   */
  private boolean isFirstSet = true;

  public static Bundle getBundleAlbum(String albumName) {
    Bundle bundle = new Bundle();
    bundle.putString(IKEY_ID, albumName);
    bundle.putInt(IKEY_TYPE, TYPE_ALBUM);
    return bundle;
  }

  public static Bundle getBundleArtist(int artistId) {
    Bundle bundle = new Bundle();
    bundle.putInt(IKEY_ID, artistId);
    bundle.putInt(IKEY_TYPE, TYPE_ARTIST);
    return bundle;
  }

  public static Bundle getBundleFolder(String folderMd5) {
    Bundle bundle = new Bundle();
    bundle.putString(IKEY_ID, folderMd5);
    bundle.putInt(IKEY_TYPE, TYPE_FOLDER);
    return bundle;
  }

  public static Bundle getBundleTrack() {
    Bundle bundle = new Bundle();
    // No id is stored; onCreate reads only the type in this case.
    bundle.putInt(IKEY_TYPE, TYPE_TRACK);
    return bundle;
  }

  public static void startAlbum(Context context, String albumName) {
    Bundle bundle = getBundleAlbum(albumName);
    ComFragActivity.startMe(context, TrackList.class.getName(), bundle);
  }

  public static void startArtist(Context context, int artistId) {
    Bundle bundle = getBundleArtist(artistId);
    ComFragActivity.startMe(context, TrackList.class.getName(), bundle);
  }

  public static void startFolder(Context context, String pathMd5) {
    Bundle bundle = getBundleFolder(pathMd5);
    ComFragActivity.startMe(context, TrackList.class.getName(), bundle);
  }

  public static void startTrack(Context context) {
    Bundle bundle = getBundleTrack();
    ComFragActivity.startMe(context, TrackList.class.getName(), bundle);
  }

  @Override
  protected BaseListAdapter<Media> initAdapter() {
    return new BaseListAdapter<Media>(getActivity()) {

      @Override
      public View bindView(int position, View view, ViewGroup parent) {
        if (view == null || view.getTag() == null) {
          view = inflater.inflate(R.layout.item_dlan_track, null);
        }

        TextView tv_type = ViewHolder.get(view, R.id.tv_type);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);

        Media item = super.list.get(position);
        UIHelper.setText(tv_name, item.getTitle());
        // Concatenation turns a null artist or album into the text "null", for example "null -
        // Album".
        UIHelper.setText(tv_type, item.getArtist() + " - " + item.getAlbum());

        return view;
      }
    };
  }

  @Override
  protected void initData() {
    List<Media> datas = null;
    // An unknown type leaves datas null, and that null is passed to setData.
    switch(type) {
      case TYPE_TRACK:
        datas = DBMediaInterface.loadMedias(getActivity());
        break;
      case TYPE_ARTIST:
        datas = DBMediaInterface.loadMediasByArtist(getActivity(), artistId);
        break;
      case TYPE_ALBUM:
        datas = DBMediaInterface.loadMediasByAlbum(getActivity(), albumName);
        break;
      case TYPE_FOLDER:
        datas = DBMediaInterface.loadMediasByFolder(getActivity(), pathMd5);
        break;
    }
    mAdapter.setData(datas);
  }

  @Override
  public void initView(View root) {
    // Only the all-tracks view hides its title bar; the filtered views opened through the start
    // helpers keep it, with a back button.
    if (type == TYPE_TRACK) {
      View layoutTitle = root.findViewById(R.id.rl_title);
      layoutTitle.setVisibility(View.GONE);
    }

    View baseTitleBack = root.findViewById(R.id.base_title_back);
    // The back view is looked up and may be missing from the root, so a click listener is set only
    // when it is found.
    if (baseTitleBack != null) {
      baseTitleBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getActivity().finish();
        }
      });
    }
  }

  @Override
  protected void refresh() {
    onLoadFinishHasMore(false);
  }

  @Override
  protected void loadMore() {

  }

  @Override
  protected int getLayoutId() {
    // Uses its own list layout instead of the base one; initView looks up rl_title and
    // base_title_back in it.
    return R.layout.dlna_base_list_fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    // A missing type falls back to TYPE_TRACK. initData and initView read the fields set here.
    type = arguments.getInt(IKEY_TYPE, TYPE_TRACK);
    switch(type) {
      case TYPE_TRACK:
        break;
      case TYPE_ARTIST:
        artistId = arguments.getInt(IKEY_ID);
        break;
      case TYPE_ALBUM:
        albumName = arguments.getString(IKEY_ID);
        break;
      case TYPE_FOLDER:
        pathMd5 = arguments.getString(IKEY_ID);
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    List<Media> medias = mAdapter.getData();
    // 将dlna歌曲添加到播放列表中
    DlnaTools.getInstance().addMediaFiles(medias);

    Media item = mAdapter.getItem(position);
    final SonaSound sonaSound = Media.covertSonaSound(item);
    if (sonaSound.getDuration() != null) {
      // The null check is on the converted sound, but the value comes from the media item and is
      // divided by 1000 with truncation, so 215400 becomes 215.
      sonaSound.setDuration(item.getDuration().intValue() / 1000);
    }
    if (isFirstSet) {
      // The application context is captured because the callback may run after this fragment has
      // lost its activity.
      final Context appContext = getActivity().getApplicationContext();
      SPlayPlayerManager.instance().changeInputMode(PoxyService.getDeviceIp(),
            "wifi", new CCallBack<String>() {
              @Override
              public void onFailure(int errno, String strerr) {
              }

              @Override
              public void onFinish(String result) {
                isFirstSet = false;
                // Queuing is posted to the UI thread rather than run on the callback's thread. The
                // application context still queues the track after the user left the screen.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                    PoxyService.userAddPlaySound(appContext, sonaSound);
                  }
                });
              }
            });
    } else {
      // Once the switch has succeeded, the track is queued right away on the calling thread.
      PoxyService.userAddPlaySound(getActivity(), sonaSound);
    }
  }
}
