/*
 * Hosts four tabbed lists (folders, artists, albums, genres) for one storage medium of the device.
 * startMe packs the medium into a bundle under "type" and opens this fragment inside
 * ComFragActivity. onCreate keeps those arguments, and onViewCreated hands the same bundle to
 * every tab, so all four lists query the same medium. The last selected tab index is kept in a
 * static field and restored when the pager is built again.
 */
package sona.device.ui.devicesound;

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

public class DeviceDetail extends BaseFragmentForSona {

    /**
     * Static, so the index outlives this instance and is shared by every DeviceDetail, whichever
     * medium it shows. Leaving on the artists tab (1) makes the next detail screen open on tab 1.
     */
    private static int PAGE_POSITION = 0;

    private FragmentPagerItemAdapter adapter;
    private ViewPager mViewPager;
    private SmartTabLayout viewPagerTab;

    private View viewLoading;


    /**
     * Arguments from startMe; each tab reads its "type" from this bundle in initData.
     */
    private Bundle typeBundle;

    /**
     * Builds the argument bundle whose "type" value, "sdc" or "udisk", becomes the medium for
     * every tab.
     */
    public static Bundle getBundle(String type) {
        Bundle bundle=new Bundle();
        bundle.putString("type",type);
        return bundle;
    }

    public static void startMe(Context context,String type) {
        ComFragActivity.startMe(context, DeviceDetail.class.getName(), getBundle(type));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeBundle=getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order of the add calls fixes the page indexes 0 to 3 that PAGE_POSITION stores:
        // folders 0, artists 1, albums 2, genres 3.
        adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(),
                FragmentPagerItems.with(getActivity())
                        .add(R.string.dirs, DeviceFolderList.class,typeBundle)
                        .add(R.string.artists, DeviceArtistList.class,typeBundle)
                        .add(R.string.album, DeviceAlbumList.class,typeBundle)
                        .add(R.string.genres, DeviceGenreList.class,typeBundle)
                        .create());

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        viewLoading=view.findViewById(R.id.layout_loading);

        mViewPager.setAdapter(adapter);
        // With four pages and a limit of 3, every page is within reach of whichever one is
        // selected, so all four lists stay alive and each loads once instead of again after
        // swiping back.
        mViewPager.setOffscreenPageLimit(3);
        // Has to come after setAdapter, because the pager has no pages to select before that.
        mViewPager.setCurrentItem(PAGE_POSITION);

        view.findViewById(R.id.base_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The loading view is hidden at once, since this fragment makes no request of its own.
        viewLoading.setVisibility(View.GONE);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //保存进入的界面位置
                PAGE_POSITION = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


}
