/*
 * Hosts a ViewPager with one ArtistListFragment page for each entry in Constants.artistTypeStr,
 * plus a TabPageIndicator whose tab titles come from those same entries. The screen title is read
 * from the "title" intent extra. onCreate must set the content view before initView looks up the
 * pager and the indicator.
 */
package sona.source.xiami.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavitia.ui.BaseAppCompatActivity;

import in.srain.cube.views.pager.TabPageIndicator;

import sona.source.xiami.R;
import sona.source.xiami.adapter.DemoViewHolder;
import sona.source.xiami.utils.Constants;

public class ArtistListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_artistlist);

        initView();
    }

    private void initView() {
        initTitle(getIntent().getStringExtra("title"));
        ViewPager mViewPager = (ViewPager) this.findViewById(R.id.content_pager);
        mViewPager.setAdapter(new ArtistFragmentAdapter(this.getSupportFragmentManager()));
        TabPageIndicator pageIndicator = (TabPageIndicator) this.findViewById(R.id.content_indicator);

        pageIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                // Every tab gets its view holder from DemoViewHolder built with the argument 1.
                return new DemoViewHolder(1);
            }
        });

        // The indicator is bound after the pager has its adapter, and it starts on the first tab.
        pageIndicator.setViewPager(mViewPager, 0);
    }

    class ArtistFragmentAdapter extends FragmentPagerAdapter {

        public ArtistFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            // One page per type string, so adding an entry to the array adds a tab.
            return Constants.artistTypeStr.length;
        }

        @Override
        public Fragment getItem(int position) {

            // The modulo keeps the index inside the array; with five types, position 6 would map
            // to index 1, while positions below the count are unchanged.
            return ArtistListFragment.newInstance(position % getCount());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Constants.artistTypeStr[position % getCount()];
        }

        public void notifyData() {
            notifyDataSetChanged();
        }
    }

}
