/*
 * Shows the albums loaded from the media database as a list, each row giving the album name with
 * its track count and artist below, and opens that album's tracks on tap. The adapter built in
 * initAdapter is filled by initData. Refresh only ends loading with no further page, and loadMore
 * does nothing, so the list changes only when initData runs again.
 */
package sona.dlna.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.UIHelper;

import com.quavitia.dlna.db.DBMediaInterface;
import com.quavitia.dlna.db.entity.Album;

import java.util.List;

import sona.dlna.R;

public class AlbumList extends BaseListFragment<Album> {
  @Override
  protected BaseListAdapter<Album> initAdapter() {
    return new BaseListAdapter<Album>(getActivity()) {

      @Override
      public View bindView(int position, View view, ViewGroup parent) {
        // A new row is inflated when no view is passed in or the passed view has no tag; otherwise
        // that view is reused and its children are fetched again through ViewHolder.
        if (view == null || view.getTag() == null) {
          view = inflater.inflate(R.layout.item_dlan_folder, null);
        }

        View iv_type = ViewHolder.get(view, R.id.iv_folder);
        TextView tv_type = ViewHolder.get(view, R.id.tv_type);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);

        Album album = super.list.get(position);
        // Album rows share the folder item layout, so its folder icon is hidden here.
        iv_type.setVisibility(View.GONE);
        UIHelper.setText(tv_name, album.getAlbum());
        // Example: 12 tracks by "X" gives the text "12首 - X".
        UIHelper.setText(tv_type, album.getNumberOfTracks() + "首" + " - " + album.getArtist());

        return view;
      }
    };
  }

  @Override
  protected void initData() {
    List<Album> albums = DBMediaInterface.loadAlbums(getActivity());
    mAdapter.setData(albums);
  }

  @Override
  public void initView(View root) {

  }

  @Override
  protected void refresh() {
    // Refreshing does not reload from the database; it only reports that there is no further page
    // to load.
    onLoadFinishHasMore(false);
  }

  @Override
  protected void loadMore() {

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Album album = mAdapter.getItem(position);
    // The track list is filtered by the album's name, which is passed instead of an id.
    TrackList.startAlbum(getActivity(), album.getAlbum());
  }
}
