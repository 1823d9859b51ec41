/*
 * Hosts the source's main screen: it inflates ximalaya_main and fills its ViewPager with four
 * tabs, for recommend, live, categories and announcers. A SmartTabLayout shows the tab titles. The
 * pages are child fragments of this fragment, so the adapter uses the child fragment manager.
 */
package sona.source.ximalaya.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import arn.utils.NotProguard;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import com.quavitia.ui.BaseFragmentForSona;

import sona.source.ximalaya.R;

@NotProguard
public class XimalayaMain extends BaseFragmentForSona
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ximalaya_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(),
                FragmentPagerItems.with(getActivity())
                        .add(R.string.ximalaya_recommend, MainRecommend.class)
                        .add(R.string.ximalaya_live, MainFmLive.class)
                        .add(R.string.ximalaya_category, MainCategories.class)
                        .add(R.string.ximalaya_announcer, MainAnnouncer.class)
                        .create());

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With four pages, a limit of 3 keeps every page within reach of the current one, so no
        // page is torn down when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        // The tab strip builds its tabs from the pager's adapter, so the adapter has to be set
        // before this call.
        viewPagerTab.setViewPager(viewPager);
    }
}
