/*
 * Shows the device's media in two swipeable tabs, one for the SD card and one for the U disk. Each
 * tab is a DeviceSoundsList, and its argument bundle tells it which storage to read. startMe opens
 * this fragment inside ComFragActivity, onCreateView sets the title and inflates the layout, and
 * onViewCreated then wires the pager to the tab strip.
 */
package sona.device.ui.devicesound.oldversion;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;

import sona.device.R;

public class DeviceSoundMain extends BaseFragmentForSona {
    public static void startMe(Context context) {
        ComFragActivity.startMe(context, DeviceSoundMain.class.getName(), R.layout.sona_frg_container_with_title_playbar, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initTitle(getString(R.string.device_music));
        return inflater.inflate(R.layout.sona_device_sound, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager is used because the pages are nested inside this fragment.
        // The order of the add calls makes page 0 the SD card and page 1 the U disk.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(getActivity())
                .add(R.string.sd_card, DeviceSoundsList.class, DeviceSoundsList.getBundleSdc())
                .add(R.string.u_disk, DeviceSoundsList.class, DeviceSoundsList.getBundleUdisk())
                .create());

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both list fragments alive, so switching tabs
        // does not rebuild and reload the other list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
    }
}
