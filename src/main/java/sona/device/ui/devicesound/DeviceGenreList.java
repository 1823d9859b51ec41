/*
 * Shows the genres on one storage medium of the connected device and opens a genre's tracks when a
 * row is tapped. initData takes the medium from the "type" argument and calls onRefresh. onRefresh
 * sends one genre request to SPlayMediaManager at the current device address. The reply is posted
 * to the main thread and set on the adapter, whose rows onItemClick reads by position.
 */
package sona.device.ui.devicesound;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.entity.DeviceMediaGenre;
import com.quavitia.splay.manager.SPlayMediaManager;

import sona.device.R;

public class DeviceGenreList extends BaseListFragment<DeviceMediaGenre.ArgsBean.Genre> {


    /**
     * Medium for the genre request and for the track list. It is "sdc" unless a non-null "type"
     * argument overrides it.
     */
    private String type = "sdc";
    @Override
    protected BaseListAdapter<DeviceMediaGenre.ArgsBean.Genre> initAdapter() {

        return new BaseListAdapter<DeviceMediaGenre.ArgsBean.Genre>(getActivity()) {
            @Override
            public View bindView(int position, View v, ViewGroup parent) {
                int resId = R.layout.item_device_folder;
                // A recycled view is used only if it has a tag; otherwise the shared folder row
                // layout is inflated again.
                if (v == null || v.getTag() == null) {
                    v = inflater.inflate(resId, null);
                }

                View iv_folder = ViewHolder.get(v, R.id.iv_folder);
                TextView tv_name = (TextView) ViewHolder.get(v, R.id.tv_name);
                TextView tv_type = (TextView) ViewHolder.get(v, R.id.tv_type);

                DeviceMediaGenre.ArgsBean.Genre item = list.get(position);
                // The folder icon is hidden, so a genre row shows just the genre name.
                iv_folder.setVisibility(View.GONE);
                // 设置名称
                UIHelper.setText(tv_name, item.getName() );


                return v;
            }

        };
    }

    @Override
    public void initView(View view) {

    }

    @Override
    protected void initData() {
        if(getArguments()!=null&&getArguments().getString("type")!=null) {
            type = getArguments().getString("type");
        }
        onRefresh();

    }

    @Override
    protected void loadMore() {

    }

    @Override
    protected void refresh() {
        // Declares the list finished with no more pages; loadMore does nothing.
        onLoadFinishHasMore(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

       // The genre's name and the medium are passed to the track list, which opens it via
       // startGenres.
       String genres= mAdapter.getItem(position).getName();
        DeviceTrackList.startGenres(getActivity(),genres,type);

    }

    @Override
    public void onRefresh() {
        super.onRefresh();

                        // Unlike the folder list, no re-index is sent first; genres come from
                        // whatever index the device already holds.
                        SPlayMediaManager.instance().getDeviceGenres(PoxyService.getDeviceIp(), type, new CCallBack<DeviceMediaGenre>() {
                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                // A failure is only logged, so the current rows stay on screen.
                                logger.d("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                            }

                            @Override
                            public void onFinish(final DeviceMediaGenre deviceMediaDirList) {

                                final Activity activity = getActivity();
                                // The list changes only when the activity still exists and the
                                // reply carries a genre list; otherwise the reply is dropped.
                                if(activity!=null&&deviceMediaDirList.getArgs()!=null&&deviceMediaDirList.getArgs().getGenres()!=null) {
                                    // The reply arrives on the socket thread; the list changes on the main thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.setData(deviceMediaDirList.getArgs().getGenres());
                                        }
                                    });
                                }
                            }
                        });

    }
}
