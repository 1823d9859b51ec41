/*
 * Fragment whose layout holds a ViewPager and a SmartTabLayout. onViewCreated fills the pager with
 * two child fragments, XiamiEnMain and CollectionList.SongList, each titled from a string
 * resource. It then binds the tab strip to the pager, which only works once the adapter is in
 * place.
 */
package sona.source.xiami.ui;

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

import sona.source.xiami.R;
import sona.source.xiami.revisionui.CollectionList;

/**
 * Home screen of the xiami source with two tabs: the charts and artists page, and the collections.
 * Artists, albums and songs open from there.
 */
@NotProguard
public class XiamiMain extends BaseFragmentForSona {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.xiami_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager ties the page fragments to this fragment's life rather than
        // the activity's.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(),
                FragmentPagerItems.with(getActivity())
                        .add(R.string.xiami_main_charts, XiamiEnMain.class)
                        .add(R.string.xiami_main_collections, CollectionList.SongList.class)
                        .create());

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With two pages, a limit of 1 keeps both page fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        // Needs the adapter set first; the strip builds one tab per adapter page from its titles.
        viewPagerTab.setViewPager(viewPager);
    }
}
