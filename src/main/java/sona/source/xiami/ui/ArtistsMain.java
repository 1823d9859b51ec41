/*
 * Top-level screen with five tabs for artist categories, each an ArtistList built from a type
 * string through getBundle. starter opens it inside ComFragActivity by class name. onCreateView
 * only inflates the layout, onViewCreated connects the pager, its adapter and the SmartTabLayout,
 * and onDestroy drops both view references.
 */
package sona.source.xiami.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import arn.utils.Logger;
import arn.utils.NotProguard;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;

import sona.source.xiami.R;

@NotProguard
public class ArtistsMain extends BaseFragmentForSona {

    private static Logger logger = Logger.getLogger();
    private ViewPager mViewPager;
    private SmartTabLayout viewPagerTab;

    /**
     * The fragment is named by its class name and receives no arguments.
     */
    public static void starter(Context context) {
        ComFragActivity.startMe(context, ArtistsMain.class.getName(), null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.xiami_viewpager, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewPager = null;
        viewPagerTab = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        // With five pages, a limit of 4 keeps every page alive once it is created, so switching
        // tabs doesn't rebuild a list or reload it.
        mViewPager.setOffscreenPageLimit(4);
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getActivity());
        // Each type string is passed unchanged to ArtistList and from there to the artist request.
        creator.add(R.string.xiami_artists_all, ArtistList.class, ArtistList.getBundle("all"));
        creator.add(R.string.xiami_artists_english, ArtistList.class, ArtistList.getBundle("english"));
        creator.add(R.string.xiami_artists_chinese, ArtistList.class, ArtistList.getBundle("chinese"));
        creator.add(R.string.xiami_artists_korea, ArtistList.class, ArtistList.getBundle("korea"));
        creator.add(R.string.xiami_artists_japanese, ArtistList.class, ArtistList.getBundle("japanese"));
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), creator.create());
        mViewPager.setAdapter(adapter);
        // The tab strip is bound only after the pager has its adapter, since it reads the pages
        // from it.
        viewPagerTab.setViewPager(mViewPager);
    }
}
