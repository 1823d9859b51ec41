/*
 * Shows a device's feature set as two lists, media and input modes, on a page hosted by
 * ComFragActivity. startMe packs the device ip and id into the arguments, onCreate reads them
 * back, and onViewCreated binds both ListViews, sets the title and requests the feature set for
 * that ip. When the reply arrives each string list gets its own InputmodesAdapter on the UI
 * thread, while a loading indicator runs from the request until either callback.
 */
package sona.device.ui.sys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.splay.entity.FeatureSet;
import com.quavitia.splay.manager.SPlayFeatureSetManager;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;

import java.util.ArrayList;
import java.util.List;

import sona.device.R;

public class DeviceInputmodes extends BaseFragmentForSona{

    private String mDeviceId;
    private String mDeviceIp;
    /**
     * Keys shared by getBundle and onCreate; renaming one side alone makes onCreate read null.
     */
    private static final String KEY_IP ="key_ip";
    private static final String KEY_DEVICE_ID="key_deviceid";
    private ListView mLvMedia;
    private ListView mLvInputmodes;


    /**
     * Private, so the arguments are built only through startMe.
     */
    private static Bundle getBundle(String deviceip, String deviceid) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IP,deviceip);
        bundle.putString(KEY_DEVICE_ID,deviceid);
        return bundle;
    }

    /**
     * startLoading pairs with stopLoading in both callbacks, so the indicator ends on failure as
     * well as success.
     */
    private void getdata() {
        startLoading();
        SPlayFeatureSetManager.instance().getFeatureSet(mDeviceIp, new CCallBack<FeatureSet>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                logger.d("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                stopLoading();
            }

            @Override
            public void onFinish(final FeatureSet featureSet) {
                stopLoading();
                Activity activity = getActivity();
                // The reply can arrive after the fragment has left its activity; then no view is
                // touched.
                if (activity == null) {
                    return;
                }
                // Adapters are set through runOnUiThread because ListView changes must happen on
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InputmodesAdapter inputmodesAdapter1 = new InputmodesAdapter(featureSet.getArgs().getMedia());
                        InputmodesAdapter inputmodesAdapter2 = new InputmodesAdapter(featureSet.getArgs().getInput_modes());
                        mLvMedia.setAdapter(inputmodesAdapter1);
                        mLvInputmodes.setAdapter(inputmodesAdapter2);
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the bundle built by getBundle through startMe.
        mDeviceIp =getArguments().getString(KEY_IP);
        mDeviceId =getArguments().getString(KEY_DEVICE_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sona_device_inputmodes, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLvMedia = (ListView) view.findViewById(R.id.lv_media);
        mLvInputmodes = (ListView) view.findViewById(R.id.lv_inputmodes);

        initTitle("设备能力集");
        getdata();
    }

    /**
     * Opens the container activity with this fragment's class name, a layout with a title bar, and
     * the ip and id bundle.
     */
    static public void startMe(Context context, String deviceip, String deviceid) {
        ComFragActivity.startMe(context, DeviceInputmodes.class.getName(), R.layout.sona_frg_container_with_title, getBundle(deviceip,deviceid));
    }

    class InputmodesAdapter extends BaseAdapter {

        private List<String> dataList = new ArrayList<>();

        /**
         * Uses the caller's list as given, replacing the empty list from the declaration; each
         * entry is shown as text.
         */
        public InputmodesAdapter(List dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since entries carry no key of their own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;

            // Inflates and binds a row only when no recycled view is offered; the holder stored as
            // its tag lets reused rows skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(DeviceInputmodes.this.getActivity(), R.layout.device_input_mode_item, null );
                holder.tv_inputmodes_item = (TextView) view.findViewById(R.id.tv_inputmodes_item);
                view.setTag(holder) ;

            } else {
                holder = (ViewHolder) view.getTag() ;
            }
            holder.tv_inputmodes_item.setText(dataList.get(i));
            return view ;
        }

        class ViewHolder {
            TextView tv_inputmodes_item;
        }
    }

}
