/*
 * Lists the folders on one storage medium of the device with their track counts, and opens a
 * folder's tracks on tap. Each refresh first asks the device to rebuild its media index. Only when
 * that reply arrives does it request the folder list, so the folders come from the rebuilt index.
 * The folder reply is posted to the main thread and set on the adapter. The medium comes from the
 * "type" argument and defaults to "sdc".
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
import com.quavitia.splay.entity.DeviceMediaDir;
import com.quavitia.splay.manager.SPlayMediaManager;

import sona.device.R;

public class DeviceFolderList extends BaseListFragment<DeviceMediaDir.ArgsBean.Dir> {


    /**
     * Medium used for both the re-index command and the folder request; initData replaces it with
     * a non-null "type" argument.
     */
    private String type = "sdc";

    @Override
    protected BaseListAdapter<DeviceMediaDir.ArgsBean.Dir> initAdapter() {

        return new BaseListAdapter<DeviceMediaDir.ArgsBean.Dir>(getActivity()) {
            @Override
            public View bindView(int position, View v, ViewGroup parent) {
                int resId = R.layout.item_device_folder;
                // Only a tagged recycled row is reused; otherwise the folder row layout is
                // inflated again.
                if (v == null || v.getTag() == null) {
                    v = inflater.inflate(resId, null);
                }

                TextView tv_name = (TextView) ViewHolder.get(v, R.id.tv_name);
                TextView tv_type = (TextView) ViewHolder.get(v, R.id.tv_type);

                // Folder rows keep the icon from the layout and are labelled by path rather than
                // by a name.
                DeviceMediaDir.ArgsBean.Dir item = list.get(position);
                // 设置名称
                UIHelper.setText(tv_name, item.getPath() );
                // The second text is the track count with a fixed unit character appended, so a
                // count of 12 shows as "12" followed by that character.
                UIHelper.setText(tv_type, item.getCount()+"首" );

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
        // Signals that no further page follows; the folders arrive as one list and loadMore is
        // empty.
        onLoadFinishHasMore(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped row's path, the medium and its track count all go to the track list.
        String path = mAdapter.getItem(position).getPath();
        int count = mAdapter.getItem(position).getCount();
        DeviceTrackList.startFolder(getActivity(),path,type,count);
    }

    @Override
    public void onRefresh() {
        // The base refresh runs before the re-index command is sent.
        super.onRefresh();
        //获取设备音乐目录前先重新生成索引
        SPlayMediaManager.instance().operateDeviceBy(PoxyService.getDeviceIp(), type, "re-indexing", new CCallBack<String>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // If re-indexing fails, only a log line is written and the folder request is never
                // sent, so the rows stay as they were.
                logger.d("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
            }

            @Override
            public void onFinish(String deviceMediaDirList) {
                Activity activity = getActivity();
                // Stops the chain when the fragment has left its activity, because there would be
                // no screen for the folder list to fill.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Issued from the main thread, and only after the re-index reply, so the
                        // order is always re-index first and folder list second.
                        SPlayMediaManager.instance().getDeviceDirs(PoxyService.getDeviceIp(), type, new CCallBack<DeviceMediaDir>() {
                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                logger.d("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                            }

                            @Override
                            public void onFinish(final DeviceMediaDir deviceMediaDirList) {

                                Activity activity = getActivity();
                                // A reply with no args or no dirs, or one that arrives after the
                                // activity is gone, is dropped and setData is not called.
                                if(activity!=null&&deviceMediaDirList.getArgs()!=null&&deviceMediaDirList.getArgs().getDirs()!=null) {
                                    // The reply arrives on the socket thread; the list changes on the main thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.setData(deviceMediaDirList.getArgs().getDirs());
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

            }
        });
    }
}
