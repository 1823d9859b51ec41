/*
 * Shows a three-page image guide in a ViewPager and closes itself by one of three paths: the close
 * button, a drag on the last page that does not move the pager, or the static finishCode being set
 * to 2001, which a 100 ms timer polls. The button and the timer both post message 2001 to the
 * handler, so that finish runs on the handler's thread and not on the timer thread. onCreate
 * builds the pages, starts the timer and writes true under the "Frist_start" preference. onDestroy
 * stops the timer.
 */
package com.galneto.haiermofang.activities.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.haiermofang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @类名称：GuideActivity
 * @类描述：引导界面
 */
public class GuideActivity extends Activity {

    private static final String TAG = GuideActivity.class.getSimpleName();
    /**
     * Public and static, so it can be set from outside this instance and outlives it. The timer
     * reacts only to 2001. The handler resets it to 0 before finishing, since a value left at 2001
     * would make the next guide's timer finish it within 100 ms.
     */
    public static int finishCode = 0;
    private TextView closeButton;

    private ViewPager viewPager;
    private GuidePagerAdapter adapter;
    private ArrayList<View> pages;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and
     * messages from the timer thread are handled there. Removing all pending messages keeps queued
     * duplicates of 2001 from the 100 ms poll from calling finish again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2001:
                    finishCode = 0;
                    removeCallbacksAndMessages(null);
                    finish();
                    break;
            }
        }

    };

    private Timer timer;

    /**
     * Mode 0 is the private mode. commit() writes synchronously before returning.
     */
    private void markFirstStartDone() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences("Frist_start", 0);
        pref.edit().putBoolean("Frist_start", true).commit();
    }

    /**
     * Serves its own copy of the page list. instantiateItem adds the page view itself to the
     * container and returns that view as the key, which is why isViewFromObject compares by
     * identity and destroyItem removes the same view.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        private List<View> views = new ArrayList<View>();

        public GuidePagerAdapter(ArrayList<View> views) {
            this.views.addAll(views);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        public int getCount() {
            return views.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * All three pages inflate the same layout and differ only in the drawable set on its image
     * view. Their order in pages is the swipe order.
     */
    private void initViews() {
        closeButton = (TextView) findViewById(R.id.activity_guide_close);
        viewPager = (ViewPager) findViewById(R.id.activity_guide_viewpager);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(2001);
            }
        });

        pages = new ArrayList<View>();
        ViewGroup vgIntroduce1 = (ViewGroup) getLayoutInflater().inflate(R.layout.guide_viewpager, null);
        ImageView imageViewIntroduce1 = (ImageView) vgIntroduce1.findViewById(R.id.guide_viewpager_image);
        imageViewIntroduce1.setImageResource(R.drawable.bg_main);

        ViewGroup vgIntroduce2 = (ViewGroup) getLayoutInflater().inflate(R.layout.guide_viewpager, null);
        ImageView imageViewIntroduce2 = (ImageView) vgIntroduce2.findViewById(R.id.guide_viewpager_image);
        imageViewIntroduce2.setImageResource(R.drawable.bg_button_kqzl);

        ViewGroup vgIntroduce3 = (ViewGroup) getLayoutInflater().inflate(R.layout.guide_viewpager, null);
        ImageView imageViewIntroduce3 = (ImageView) vgIntroduce3.findViewById(R.id.guide_viewpager_image);
        imageViewIntroduce3.setImageResource(R.drawable.bg_fs_normal);

        pages.add(vgIntroduce1);
        pages.add(vgIntroduce2);
        pages.add(vgIntroduce3);

        adapter = new GuidePagerAdapter(pages);

        viewPager.setAdapter(adapter);

        // settled records whether the last non-idle state was settling. A drag that changes page
        // goes dragging, settling, idle, so settled is true at idle. A drag on the last page that
        // does not move the pager, such as a swipe past its end, goes dragging, idle, so the guide
        // finishes. States 0, 1 and 2 are ViewPager's idle, dragging and settling constants.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private boolean settled;

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case 0:
                        //page scroller idle; leaving the last page by swiping on closes the guide
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !settled) {
                            finish();
                        }
                        settled = true;
                        break;
                    case 1://page scroller dragging
                        settled = false;
                        break;
                    case 2://page scroller settling
                        settled = true;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shows each newly selected position as a short toast.
                Toast.makeText(getApplicationContext(), "ViewPager position : " + position, Toast.LENGTH_SHORT).show();
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide_main);
        initViews();
        // Polls finishCode every 100 ms, starting at once. The TimerTask runs on the timer's own
        // thread, so it posts to the handler rather than calling finish itself.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                if (finishCode == 2001) {
                    handler.sendEmptyMessage(2001);
                }
            }
        }, 0, 100);
        markFirstStartDone();
    }

    @Override
    protected void onDestroy() {
        // Without this cancel, the timer thread would keep polling after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
}
