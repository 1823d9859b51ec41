/*
 * Edits a speaker group using two lists: the current members and the devices still available.
 * Tapping an available device moves it into the members as a slave, the delete icon moves a member
 * back, and tapping a member makes it the only host. Save needs at least two members, one of them
 * host, and sends the host IP, host device id and slave IPs through GroupTask.saveGroup. The
 * remove link appears only when a group came in the arguments and sends that original group to
 * GroupTask.disbandGroup. Either request finishes the activity on success.
 */
package sona.device.ui.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.utils.ListUtils;
import arn.utils.StringUtils;
import arn.utils.UIHelper;
import arn.widgets.ListViewForScrollView;

import com.quavitia.db.entity.SonaDevice;
import com.quavitia.deviceapi.request.GroupTask;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;

import java.util.ArrayList;
import java.util.List;

import sona.device.R;

public class Group extends BaseFragmentForSona {
    private static final String KEY_GROUP_NAME = "key_group_name";
    private static final String KEY_GROUP = "key_group";
    private static final String KEY_AVAIBLE = "key_avaible";
    private ArrayList<SonaDevice> mGroup;
    private ArrayList<SonaDevice> mAvaibleDevices;
    private GroupAdapter mGroupAdapter;
    private GroupAdapter mAvaibleAdapter;
    private String mGroupName;

    /**
     * Packs the group name and both device lists as serializable ArrayLists; startCreateGroup
     * passes a null name and a null member list.
     */
    private static Bundle getBundle(String groupName, List<SonaDevice> devices, List<SonaDevice> avaibledevices) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GROUP_NAME, groupName);
        bundle.putSerializable(KEY_GROUP, ListUtils.covert2ArrayList(devices));
        bundle.putSerializable(KEY_AVAIBLE, ListUtils.covert2ArrayList(avaibledevices));
        return bundle;
    }

    public static void startCreateGroup(Context cont, ArrayList<SonaDevice> avaibledevices) {
        ComFragActivity.startMe(cont, Group.class.getName(), R.layout.sona_frg_container_with_title, getBundle(null, null, avaibledevices));
    }

    /**
     * Editing passes the existing name and members, which onCreate also keeps as mGroup for
     * disbanding.
     */
    public static void startEditGroup(Context cont, String groupName, List<SonaDevice> devices, List<SonaDevice> avaibledevices) {
        ComFragActivity.startMe(cont, Group.class.getName(),
                R.layout.sona_frg_container_with_title, getBundle(groupName, devices, avaibledevices));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroup = (ArrayList<SonaDevice>) getArguments().getSerializable(KEY_GROUP);
        mAvaibleDevices = (ArrayList<SonaDevice>) getArguments().getSerializable(KEY_AVAIBLE);
        mGroupName = getArguments().getString(KEY_GROUP_NAME);
        // mSelected and mGroup refer to the same list object taken from the arguments.
        mSelected = mGroup;
    }

    /**
     * Member list given to the member adapter; when it is null the remove link is hidden.
     */
    private ArrayList<SonaDevice> mSelected;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sona_device_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv_remove_group = (TextView) view.findViewById(R.id.tv_remove_group);
        EditText et_group_name = (EditText) view.findViewById(R.id.et_group_name);
        ListViewForScrollView lv_group = (ListViewForScrollView) view.findViewById(R.id.lv_selected_device);
        ListViewForScrollView lv_avaible = (ListViewForScrollView) view.findViewById(R.id.lv_all_device);
        tv_remove_group.setVisibility(mSelected==null?View.GONE:View.VISIBLE);
        UIHelper.setText(et_group_name,mGroupName);

        // The member adapter runs in select mode, with delete icons and the host tag, and the
        // available adapter does not.
        mGroupAdapter = new GroupAdapter(getActivity(), true);
        mAvaibleAdapter = new GroupAdapter(getActivity(), false);
        mGroupAdapter.setData(mSelected);
        mAvaibleAdapter.setData(mAvaibleDevices);
        lv_group.setAdapter(mGroupAdapter);
        lv_avaible.setAdapter(mAvaibleAdapter);

        mGroupAdapter.setOnInsideClickListener(R.id.iv_del, new BaseListAdapter.OnInsideClickListener() {
            @Override
            public void onClick(View adpterView, View clickView, int pos, Object data) {
                // Moves the member back to the available list with its host flag kept; the flag is
                // reset to slave if the device is added again.
                SonaDevice remove = mGroupAdapter.getItem(pos);
                mAvaibleAdapter.add(remove);
                mGroupAdapter.remove(pos);
            }
        });

        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes every member a slave and then the tapped one host, so the list ends with
                // exactly one host; the notify call redraws the host tags.
                List<SonaDevice> data = mGroupAdapter.getData();
                for(int i =0;i<data.size();i++){
                    data.get(i).setAsSlave();
                }
                mGroupAdapter.getItem(position).setAsHost();
                mGroupAdapter.notifyDataSetChanged();
            }
        });

        lv_avaible.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SonaDevice add = mAvaibleAdapter.getItem(position);
                // A device always joins as slave, so adding one cannot create a second host.
                add.setAsSlave();
                mGroupAdapter.add(add);
                mAvaibleAdapter.remove(position);
            }
        });

        tv_remove_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String masterDevice = null;
                List<String> slave = new ArrayList<>();
                String hostdeviceid = null;
                // Unlike Save, this loop puts every member's IP into slave, the host's included,
                // and reads the group from the arguments rather than from the list being edited.
                for (int i = 0; i < mGroup.size(); i++) {
                    SonaDevice dev = mGroup.get(i);
                    if (dev.isBoxHost()) {
                        hostdeviceid = dev.getDeviceid();
                        masterDevice = dev.getIp();
                    }
                    slave.add(mGroup.get(i).getIp());
                }

                // Disbanding needs a host with both a device id and an IP; without one, only a
                // toast is shown.
                if (!StringUtils.isBlank(hostdeviceid) && !StringUtils.isBlank(masterDevice)) {
                    if (ListUtils.isEmpty(slave)) {
                        UIHelper.toast(getActivity(), "没有从音箱");
                        return;
                    }
                    // A failure shows a toast and the screen stays open.
                    GroupTask.disbandGroup(masterDevice, hostdeviceid, slave, new CCallBack() {
                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            UIHelper.toast(getActivity(), "error");
                        }

                        @Override
                        public void onFinish(Object resultBody) {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.finish();
                        }
                    });
                } else {
                    UIHelper.toast(getActivity(), "没有设置主音箱");
                }


            }
        });

        initTitle("音箱组设置");
        initTitleRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<SonaDevice> group = mGroupAdapter.getData();
                        // Fewer than two members only shows a toast and sends nothing.
                        if (group.size() < 2) {
                            UIHelper.toast(getActivity(), "请至少选择两个音箱");
                        } else {
                            String masterDevice = null;
                            List<String> slave = new ArrayList<>();
                            String hostdeviceid = null;
                            // If several devices are flagged as host, the last one wins. Every
                            // other member's IP goes into slave (saveGroup writes the host first,
                            // so a host listed as slave too would end up a slave).
                            for (int i = 0; i < group.size(); i++) {
                                SonaDevice dev = group.get(i);
                                if (dev.isBoxHost()) {
                                    hostdeviceid = dev.getDeviceid();
                                    masterDevice = dev.getIp();
                                } else {
                                    slave.add(group.get(i).getIp());
                                }
                            }

                            // The request goes out only when there is a host with an id and an IP
                            // and at least one slave IP; otherwise a toast says which one is
                            // missing.
                            if (!StringUtils.isBlank(hostdeviceid) && !StringUtils.isBlank(masterDevice)) {
                                if (ListUtils.isEmpty(slave)) {
                                    UIHelper.toast(getActivity(), "没有从音箱");
                                    return;
                                }
                                GroupTask.saveGroup(masterDevice, hostdeviceid, slave, new CCallBack() {
                                    @Override
                                    public void onFailure(int errCode, String errMsg) {
                                        UIHelper.toast(getActivity(), "error");
                                    }

                                    @Override
                                    public void onFinish(Object resultBody) {
                                        Activity activity = getActivity();
                                        if (activity == null) {
                                            return;
                                        }
                                        activity.finish();
                                    }
                                });
                            } else {
                                UIHelper.toast(getActivity(), "没有设置主音箱");
                            }
                        }
                    }
                }
        );
    }

    /**
     * Adapter used for both lists; selectMode true marks the member list.
     */
    private class GroupAdapter extends BaseListAdapter<SonaDevice> {
        public GroupAdapter(Context context, boolean selected) {
            super(context);
            selectMode = selected;
        }

        private boolean selectMode;

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            int res = R.layout.sona_device_group_device_item;
            // A new row is inflated when there is no recycled view or the recycled view has no
            // tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(res, null);
            }
            View iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
            View iv_del = ViewHolder.get(convertView, R.id.iv_del);
            TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
            View tv_host = ViewHolder.get(convertView, R.id.tv_host);
            // Member rows show the delete icon instead of the logo, and the host tag only on the
            // host.
            iv_logo.setVisibility(selectMode ? View.GONE : View.VISIBLE);
            iv_del.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            SonaDevice device = getItem(position);
            UIHelper.setText(tv_name, device.getDevicename());

            tv_host.setVisibility(selectMode && device.isBoxHost() ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * In the member list, a lone member that is not host is promoted before redrawing:
         * notifying with one slave device in the list makes it host, while a second member added
         * later stays slave.
         */
        @Override
        public void notifyDataSetChanged() {
            if (selectMode) {
                if (getData().size() == 1 && !getItem(0).isBoxHost()) {
                    getItem(0).setAsHost();
                }
            }
            super.notifyDataSetChanged();
        }
    }
}
