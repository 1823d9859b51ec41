/*
 * Builds the live radio page: three recommended stations, the top three ranked stations, and
 * buttons for local, provincial, national, network and ranking lists. onViewCreated calls
 * onRefresh, which shows the spinner, loads the ranking and starts a province lookup. That lookup
 * fetches the province list, finds the user's province by an IP lookup over HTTP, stores
 * provinceCode and then loads recommended stations for it. A local FM tap before provinceCode is
 * known runs the same lookup, which ends by tapping local FM again. provinceCode is the state
 * these flows share.
 */
package sona.source.ximalaya.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;
import arn.http.okhttp3.utils.okhttp.OkHttpUtils;
import arn.http.okhttp3.utils.okhttp.callback.StringCallback;
import arn.utils.ImgLoader;
import arn.utils.NotProguard;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.ui.BaseFragmentForSona;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import sona.source.ximalaya.R;
import sona.source.ximalaya.utils.Utils;

@NotProguard
public class MainFmLive extends BaseFragmentForSona implements SwipeRefreshLayout.OnRefreshListener
{
    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView[] mRecommendRadioCover;
    TextView[] mRecommendRadioName;

    /**
     * Sized 3 to match the three top_radio rows; the result handlers stop filling at index 3.
     */
    ImageView[] mRankRadioCover = new ImageView[3];
    TextView[]  mRankRadioName  = new TextView[3];
    TextView[]  mRankRadioProgramName  = new TextView[3];
    TextView[]  mRankRadioPlayCount  = new TextView[3];

    /**
     * Clickable row containers; their click listeners are attached only after data arrives, so a
     * tap before loading does nothing.
     */
    View[] mTop;
    View[] mRecommend;
    View mLocalFm;
    /**
     * Null until the IP-based lookup matches a province; read by customClick and passed to the
     * recommended-radios task.
     */
    String provinceCode;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ximalaya_live_fm,null);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefreshlayout);

        mRecommendRadioCover = new ImageView[3];
        mRecommendRadioCover[0] = (ImageView) v.findViewById(R.id.recommend_radio1_cover);
        mRecommendRadioCover[1] = (ImageView) v.findViewById(R.id.recommend_radio2_cover);
        mRecommendRadioCover[2] = (ImageView) v.findViewById(R.id.recommend_radio3_cover);

        mRecommendRadioName = new TextView[3];
        mRecommendRadioName[0] = (TextView) v.findViewById(R.id.recommend_radio1_name);
        mRecommendRadioName[1] = (TextView) v.findViewById(R.id.recommend_radio2_name);
        mRecommendRadioName[2] = (TextView) v.findViewById(R.id.recommend_radio3_name);

        mRecommend = new View[3];
        mRecommend[0] = v.findViewById(R.id.recommend1);
        mRecommend[1] = v.findViewById(R.id.recommend2);
        mRecommend[2] = v.findViewById(R.id.recommend3);

        mTop = new View[3];
        mTop[0] = v.findViewById(R.id.top_radio1);
        mTop[1] = v.findViewById(R.id.top_radio2);
        mTop[2] = v.findViewById(R.id.top_radio3);

        mLocalFm = v.findViewById(R.id.local_fm);

        // Each ranked row reuses the same child ids, so the children are looked up inside each
        // top_radio container rather than in the whole layout.
        mRankRadioCover[0] = (ImageView) mTop[0].findViewById(R.id.fm_img);
        mRankRadioCover[1] = (ImageView) mTop[1].findViewById(R.id.fm_img);
        mRankRadioCover[2] = (ImageView) mTop[2].findViewById(R.id.fm_img);

        mRankRadioName[0] = (TextView) mTop[0].findViewById(R.id.fm_name);
        mRankRadioName[1] = (TextView) mTop[1].findViewById(R.id.fm_name);
        mRankRadioName[2] = (TextView) mTop[2].findViewById(R.id.fm_name);

        mRankRadioProgramName[0] = (TextView) mTop[0].findViewById(R.id.program_name);
        mRankRadioProgramName[1] = (TextView) mTop[1].findViewById(R.id.program_name);
        mRankRadioProgramName[2] = (TextView) mTop[2].findViewById(R.id.program_name);

        mRankRadioPlayCount[0] = (TextView) mTop[0].findViewById(R.id.play_count);
        mRankRadioPlayCount[1] = (TextView) mTop[1].findViewById(R.id.play_count);
        mRankRadioPlayCount[2] = (TextView) mTop[2].findViewById(R.id.play_count);

        // All five buttons route through customClick, which branches on the view id.
        v.findViewById(R.id.local_fm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customClick(v);
            }
        });
        v.findViewById(R.id.province_fm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customClick(v);
            }
        });
        v.findViewById(R.id.net_fm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customClick(v);
            }
        });
        v.findViewById(R.id.national_fm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customClick(v);
            }
        });
        v.findViewById(R.id.more_rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customClick(v);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sona_theme_color);

        return v;
    }

    void customClick(View v)
    {
        int id = v.getId();

        if (id == R.id.local_fm)
        {
            // Without a code yet, this starts the lookup with forRecommend false; on a match it
            // calls mLocalFm.performClick(), which comes back here with the code set. If the
            // lookup fails or no province matches, nothing opens.
            if(provinceCode == null)
            {
                getProvinceCode(false);
            }
            else
            {
                AlbumViewPager.startLocalRadio(getActivity(), provinceCode);
            }
        }
        else if( id == R.id.national_fm)
        {
            AlbumViewPager.startNationRadio(getActivity());
        }
        else if( id == R.id.province_fm)
        {
            AlbumViewPager.startProvinceRadio(getActivity());
        }
        else if( id == R.id.net_fm)
        {
            AlbumViewPager.startNetRadio(getActivity());
        }
        else if( id == R.id.more_rank)
        {
            AlbumViewPager.startRankRadio(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Loads data as soon as the views exist, through the same path as a pull to refresh.
        onRefresh();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    private void getRankRadios()
    {
        // Only this task stops the spinner, on failure and on every result; the recommended and
        // province tasks never touch it.
        new XimalayaTask<>(getActivity(), XimalayaTask.Method.RanksRadios, new CCallBack<ArrayList<XimalayBean.Radio>>()
        {
            @Override
            public void onFailure(int code, String msg)
            {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinish(final ArrayList<XimalayBean.Radio> radios)
            {
                handleResult(false, radios);
            }

            @Override
            public void onCache(ArrayList<XimalayBean.Radio> radios)
            {
                handleResult(true, radios);
            }

            public void handleResult(boolean isFromCache, final ArrayList<XimalayBean.Radio> radios)
            {
                mSwipeRefreshLayout.setRefreshing(false);

                if(radios != null)
                {
                    // Fills at most three rows; the early return ends the handler because the view
                    // arrays hold three slots.
                    for(int i=0; i<radios.size(); ++i)
                    {
                        if(i >= 3)
                        {
                            return;
                        }

                        ImgLoader.display(mRankRadioCover[i], radios.get(i).getCoverUrl());
                        UIHelper.setText(mRankRadioName[i], radios.get(i).radio_name);
                        // The program name is shown after a fixed live-now prefix.
                        UIHelper.setText(mRankRadioProgramName[i], "正在直播：" + radios.get(i).program_name);
                        UIHelper.setText(mRankRadioPlayCount[i], UIHelper.getFriendlyNumStr(getContext(), radios.get(i).radio_play_count));

                        // Copied to a final local so the listener can read the index; the listener
                        // reads the captured list when tapped.
                        final int finalI = i;
                        mTop[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                XimalayBean.Radio radio = radios.get(finalI);
                                Utils.playRadio(getActivity(), radio);
                            }
                        });
                    }
                }
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), "3");
    }

    private void getRecommendRadios()
    {
        // Passes provinceCode as an argument, so it is only called from the lookup after a code
        // has been stored; failures are ignored and the spinner is left alone.
        new XimalayaTask<>(getActivity(), XimalayaTask.Method.LiveRadios, new CCallBack<XimalayBean.RadiosInfo>()
        {
            @Override
            public void onFailure(int code, String msg)
            {
            }

            @Override
            public void onFinish(final XimalayBean.RadiosInfo radiosInfo)
            {
                handleResult(false, radiosInfo);
            }

            @Override
            public void onCache(XimalayBean.RadiosInfo radiosInfo)
            {
                handleResult(true, radiosInfo);
            }

            public void handleResult(boolean isFromCache, final XimalayBean.RadiosInfo radiosInfo)
            {
                if(radiosInfo != null && radiosInfo.radios != null)
                {
                    // Sorts in place by Radio's natural order, so both the shown rows and the
                    // later get(finalI) in the listeners use the sorted order.
                    Collections.sort(radiosInfo.radios);

                    for (int i = 0; i < radiosInfo.radios.size(); ++i)
                    {
                        if (i >= 3)
                        {
                            return;
                        }

                        ImgLoader.display(mRecommendRadioCover[i], radiosInfo.radios.get(i).getCoverUrl());
                        UIHelper.setText(mRecommendRadioName[i], radiosInfo.radios.get(i).radio_name);

                        final int finalI = i;
                        mRecommend[i].setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view) {
                                XimalayBean.Radio radio = radiosInfo.radios.get(finalI);
                                Utils.playRadio(getActivity(), radio);
                            }
                        });
                    }
                }
            }
        }).executeOnExecutor(Executors.newCachedThreadPool(), "2", provinceCode, "1", "10");
    }

    @Override
    public void onRefresh()
    {
        // Posted to the view's queue rather than set directly; the list of tasks below starts
        // right away.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        getRankRadios();
        // forRecommend true makes the lookup end by loading the recommended stations instead of
        // opening local radio.
        getProvinceCode(true);
    }

    private void getProvinceCode(final boolean forRecommend)
    {
        new XimalayaTask<>(getActivity(), XimalayaTask.Method.LiveProvinces, new CCallBack<List<XimalayBean.Province>>()
        {
            @Override
            public void onFailure(int code, String msg)
            {
            }

            @Override
            public void onFinish(final List<XimalayBean.Province> provinces)
            {
                handleResult(false, provinces);
            }

            @Override
            public void onCache(List<XimalayBean.Province> provinces)
            {
                handleResult(true, provinces);
            }

            public void handleResult(boolean isFromCache, final List<XimalayBean.Province> provinces)
            {
                // The cached province list is skipped, so the IP request runs only once per call,
                // on the fresh result.
                if(isFromCache)
                {
                    return;
                }

                if(provinces != null)
                {
                    // Look up the user's province by IP to pick the matching province code
                    String url = System.getProperty("ximalaya.iplookup.url", "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json");
                    // The lookup URL can be overridden by a system property; on a network error
                    // nothing further happens and provinceCode stays as it was.
                    OkHttpUtils.get().url(url).build().execute(new StringCallback()
                    {
                        @Override
                        public void onError(Call call, Exception e)
                        {
                        }

                        @Override
                        public void onResponse(String json)
                        {
                            // Kept as the fallback when the response is not JSON or has no
                            // province field, since getString throws JSONException in both cases.
                            String provinceName = "北京";
                            try
                            {
                                provinceName = new JSONObject(json).getString("province");
                            }
                            catch (JSONException e)
                            {
                                // keep the default province
                            }

                            for (XimalayBean.Province p : provinces)
                            {
                                // Matches by substring, and the break stops at the first province
                                // whose name contains the looked-up name; with no match the code
                                // stays unset and no follow-up runs.
                                if (p.province_name.contains(provinceName))
                                {
                                    provinceCode = p.province_code;

                                    if(forRecommend)
                                    {
                                        getRecommendRadios();
                                    }
                                    else
                                    {
                                        // Re-enters customClick through the local FM button, which
                                        // now finds provinceCode set and opens local radio.
                                        mLocalFm.performClick();
                                    }

                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }
}
