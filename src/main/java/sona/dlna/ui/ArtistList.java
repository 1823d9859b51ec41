/*
 * Shows the artists loaded from the media database as a list, each row giving the artist name and
 * track count, and opens that artist's tracks on tap. The adapter built in initAdapter is filled
 * by initData. Refresh only ends loading with no further page, and loadMore does nothing.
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
import com.quavitia.dlna.db.entity.Artist;

import java.util.List;

import sona.dlna.R;

public class ArtistList extends BaseListFragment<Artist> {
  @Override
  protected BaseListAdapter<Artist> initAdapter() {
    return new BaseListAdapter<Artist>(getActivity()) {

      @Override
      public View bindView(int position, View view, ViewGroup parent) {
        // A new row is inflated when no view is passed in or the passed view has no tag; otherwise
        // that view is reused.
        if (view == null || view.getTag() == null) {
          view = inflater.inflate(R.layout.item_dlan_folder, null);
        }

        View iv_type = ViewHolder.get(view, R.id.iv_folder);
        TextView tv_type = ViewHolder.get(view, R.id.tv_type);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);

        Artist item = super.list.get(position);
        // Artist rows share the folder item layout, so its folder icon is hidden.
        iv_type.setVisibility(View.GONE);
        UIHelper.setText(tv_name, item.getArtist());
        // Example: 7 tracks gives "7首".
        UIHelper.setText(tv_type, item.getNumberOfTracks() + "首");

        return view;
      }
    };
  }

  @Override
  protected void initData() {
    List<Artist> artists = DBMediaInterface.loadArtists(getActivity());
    mAdapter.setData(artists);
  }

  @Override
  public void initView(View root) {

  }

  @Override
  protected void refresh() {
    // No reload happens here; it only signals that there are no more pages.
    onLoadFinishHasMore(false);
  }

  @Override
  protected void loadMore() {

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Artist artist = mAdapter.getItem(position);
    // Artists are passed to the track list by numeric id, unlike albums, which are passed by name.
    TrackList.startArtist(getActivity(), artist.getArtistid());
  }
}
