/*
 * Entry screen that offers the device's SD card and USB disk as music sources. Once the view is
 * built it asks the device for its feature set. Each source row is shown only if the reported
 * media list names it as "sdc" or "udisk". Tapping a row opens DeviceDetail with that same string
 * as the medium type, which the detail tabs then send with their requests. Device replies are
 * posted through a main-thread Handler before any view is touched.
 */
package sona.device.ui.devicesound;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import arn.utils.ListUtils;

import com.quavitia.custom.CustomConfig;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.service.PoxyService;
import com.quavitia.splay.entity.FeatureSet;
import com.quavitia.splay.manager.SPlayFeatureSetManager;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;

import java.util.ArrayList;

import sona.device.R;

public class DeviceMain extends BaseFragmentForSona {

    /**
     * Source rows; onClick tells them apart by comparing view references.
     */
    LinearLayout llSD,llUdisk;
    ImageButton ibBack;
    SwipeRefreshLayout mSwipeRefreshLayoutView;

    /**
     * Created in onViewCreated, so its posts run on the main thread. The handler and the views
     * must exist before checkDeviceFeature runs, since both callbacks use them.
     */
    private Handler handler;


    public DeviceMain() {
    }

    public static void startMe(Context context) {
        // Opens with no arguments, because the screen decides its sources from the device reply.
        ComFragActivity.startMe(context, DeviceMain.class.getName(), null);
    }






    /**
     * Both the failure and the success path end by clearing the refresh indicator, on the main
     * thread.
     */
    public void checkDeviceFeature(){
        SPlayFeatureSetManager.instance().getFeatureSet(PoxyService.getDeviceIp(), new CCallBack<FeatureSet>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                logger.d("onFailure() called with: errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayoutView.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onFinish(FeatureSet featureSet) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // If the set, its args or its media list is null or empty, both rows keep
                        // their layout visibility. For example, media ["sdc"] shows the SD row and
                        // hides the USB disk row.
                        if (featureSet != null && featureSet.getArgs() != null && !ListUtils.isEmpty(featureSet.getArgs().getMedia())) {
                            ArrayList<String> mediaList = featureSet.getArgs().getMedia();
                            llSD.setVisibility(mediaList.contains("sdc") ? View.VISIBLE : View.GONE);
                            llUdisk.setVisibility(mediaList.contains("udisk") ? View.VISIBLE : View.GONE);
                        }

                        mSwipeRefreshLayoutView.setRefreshing(false);
                    }
                });

            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v==llSD){
            // The string "sdc" becomes the "type" argument that every detail tab uses for its
            // device requests.
            DeviceDetail.startMe(getActivity(),"sdc");

        }  else if (v == llUdisk) {
            DeviceDetail.startMe(getActivity(),"udisk");

        } else if (v == ibBack) {
            getActivity().finish();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_main, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler=new Handler();
        llSD = (LinearLayout) view.findViewById(R.id.ll_SD);
        llUdisk = (LinearLayout) view.findViewById(R.id.ll_udisk);
        ibBack= (ImageButton) view.findViewById(R.id.base_title_back);
        mSwipeRefreshLayoutView = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);

        llSD.setOnClickListener(this);
        llUdisk.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        mSwipeRefreshLayoutView.setColorSchemeColors(CustomConfig.getThemeColor(getActivity()));
        // Pull-to-refresh is turned off, so the layout serves only as an indicator for the feature
        // check.
        mSwipeRefreshLayoutView.setEnabled(false);
        mSwipeRefreshLayoutView.setRefreshing(false);
        // Called last, once the handler and every view have been assigned.
        checkDeviceFeature();
    }



}
