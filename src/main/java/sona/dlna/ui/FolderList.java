/*
 * Shows the folders loaded from the media database as a list, each row giving the folder name with
 * its path below, and opens that folder's tracks on tap. The adapter built in initAdapter is
 * filled by initData. Refresh only ends loading with no further page, and loadMore does nothing.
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
import com.quavitia.dlna.db.entity.Folder;

import java.util.List;

import sona.dlna.R;

public class FolderList extends BaseListFragment<Folder> {
  @Override
  protected BaseListAdapter<Folder> initAdapter() {
    return new BaseListAdapter<Folder>(getActivity()) {

      @Override
      public View bindView(int position, View view, ViewGroup parent) {
        // A new row is inflated when no view is passed in or the passed view has no tag; otherwise
        // that view is reused.
        if (view == null || view.getTag() == null) {
          view = inflater.inflate(R.layout.item_dlan_folder, null);
        }

        TextView tv_type = ViewHolder.get(view, R.id.tv_type);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);

        Folder folder = super.list.get(position);
        UIHelper.setText(tv_name, folder.getName());
        // The folder icon stays visible here, unlike in the artist and album lists, which share
        // this layout.
        UIHelper.setText(tv_type, folder.getPath());

        return view;
      }
    };
  }

  @Override
  protected void initData() {
    List<Folder> folders = DBMediaInterface.loadFolders(getActivity());
    mAdapter.setData(folders);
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
    Folder folder = mAdapter.getItem(position);
    // Folders are passed to the track list by the folder's pathmd5 value, not by the path itself.
    TrackList.startFolder(getActivity(), folder.getPathmd5());
  }
}
