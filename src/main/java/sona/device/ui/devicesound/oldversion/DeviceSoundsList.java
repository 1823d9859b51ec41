/*
 * Lists the sounds stored on one storage of the device and queues them for playback. The "type"
 * argument comes from getBundleSdc (1) or getBundleUdisk (0). initData reads it, and refresh uses
 * it to pick which DeviceSoundTask request runs. Both requests report to the shared callBack,
 * which replaces the adapter data. A "play all" header sits above the rows, so list positions are
 * one ahead of adapter indexes.
 */
package sona.device.ui.devicesound.oldversion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.UIHelper;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.deviceapi.request.DeviceSoundTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;

import java.util.List;

import sona.device.R;

/**
 * 媒体库列表
 */
public class DeviceSoundsList extends BaseListFragment<SonaSound> {

    public static Bundle getBundleSdc() {
        Bundle bundle = new Bundle();
        // In refresh, 1 selects the SD card request and any other value, including the 0 below,
        // selects the U disk request.
        bundle.putInt("type", 1);
        return bundle;
    }

    public static Bundle getBundleUdisk() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        return bundle;
    }

    private int type;

    /**
     * Both outcomes end loading with no further pages. On failure the adapter keeps whatever data
     * it already had.
     */
    private CCallBack<List<SonaSound>> callBack = new CCallBack<List<SonaSound>>() {
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            onLoadFinishHasMore(false);
        }

        @Override
        public void onFinish(final List<SonaSound> sonaSounds) {
            if (mAdapter != null) {
                mAdapter.setData(sonaSounds);
            }
            onLoadFinishHasMore(false);
        }
    };

    @Override
    protected BaseListAdapter<SonaSound> initAdapter() {
        return new BaseListAdapter<SonaSound>(getActivity()) {
            @Override
            public View bindView(int position, View convertView, ViewGroup parent) {
                int resId = R.layout.item_device_sound;
                // A recycled row is reused only when it carries a tag; otherwise a fresh row is
                // inflated.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(resId, null);
                }
                final TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);
                final TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);

                final SonaSound item = list.get(position);
                UIHelper.setText(tv_name, item.getName());
                UIHelper.setText(tv_type, item.getDesc());

                return convertView;
            }
        };
    }

    @Override
    protected void initData() {
        logger.method();
        // type has to be set before onRefresh, because refresh reads it to choose the storage.
        type = getArguments().getInt("type");
        onRefresh();
    }

    @Override
    public void initView(View view) {
        //Header play all songs
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_play_all, null);
        mListView.addHeaderView(header);
    }

    @Override
    protected void loadMore() {
        // The whole list arrives in one response, so paging reports no more data at once.
        onLoadFinishHasMore(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        logger.d("onItemClick() called with: adapterView = [" + adapterView + "], view = [" + view + "], position = [" + position + "], l = [" + l + "]");
        // Position 0 is the header added in initView. For position 3, for example, the adapter
        // item is 2.
        if (position == 0) {//Play all
            PoxyService.userReplacePlaySounds(getActivity(), mAdapter.getData());
        } else {
            PoxyService.userAddPlaySound(getActivity(), mAdapter.getItem(position - 1));
        }
    }

    @Override
    protected void refresh() {
        if (type == 1) {
            DeviceSoundTask.getSdcSounds(PoxyService.getDeviceIp(), callBack);
        } else {
            DeviceSoundTask.getUdiskSounds(PoxyService.getDeviceIp(), callBack);
        }
    }
}
