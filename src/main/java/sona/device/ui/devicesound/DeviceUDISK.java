/*
 * Shows a USB-disk browser as four swipeable tabs for folders, artists, albums and genres, each a
 * list fragment given the argument type udisk. onCreate builds that argument bundle, onViewCreated
 * builds the pager and its tab strip, and the selected tab is kept in a static field so the next
 * instance opens on it.
 */
package sona.device.ui.devicesound;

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

import sona.device.R;

public class DeviceUDISK extends BaseFragmentForSona {


    private SmartTabLayout viewPagerTab;
    private FragmentPagerItemAdapter adapter;
    private ViewPager mViewPager;
    /**
     * Static, so it outlives this fragment and is shared by every instance in the process;
     * onPageSelected writes it and onViewCreated reads it.
     */
    private static int PAGE_POSITION = 0;
    private View viewLoading;
    private Bundle typeBundle;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=new Bundle();
        bundle.putString("type","udisk");
        typeBundle = bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same typeBundle goes to all four tabs, in the order folders, artists, albums,
        // genres.
        adapter = new FragmentPagerItemAdapter(getChildFragmentManager(),
                FragmentPagerItems.with(getActivity())
                        .add(R.string.dirs, DeviceFolderList.class,typeBundle)
                        .add(R.string.artists, DeviceArtistList.class,typeBundle)
                        .add(R.string.album, DeviceAlbumList.class,typeBundle)
                        .add(R.string.genres,DeviceGenreList.class,typeBundle)
                        .create());

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        viewLoading = view.findViewById(R.id.layout_loading);
        mViewPager.setAdapter(adapter);
        // A limit of 3 with four pages keeps every tab alive, so switching tabs does not rebuild
        // the lists.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(PAGE_POSITION);

        View backbtn=view.findViewById(R.id.base_title_back);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The loading view is hidden at once; nothing here waits before the tabs show.
        viewLoading.setVisibility(View.GONE);
        viewPagerTab.setViewPager(mViewPager);
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Remembers the chosen tab for the next time this screen is created.
                PAGE_POSITION = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


}
