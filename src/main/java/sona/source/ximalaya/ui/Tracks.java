/*
 * Shows one ranking's tracks as a numbered list and plays a track when its row is tapped.
 * startMeTracks packs the rank key and title into a Bundle and opens this fragment inside
 * ComFragActivity. initView reads both back from the arguments, and initData starts onRefresh.
 * onRefresh runs a XimalayaTask for that rank; cached and fresh results both pass through
 * handleResult, which refills mList in place and notifies the adapter. The adapter draws its rows
 * from that same list.
 */
package sona.source.ximalaya.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.ui.base.BaseListFragment;
import arn.utils.ImgLoader;
import arn.utils.NotProguard;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.XimalayBean;
import com.quavitia.source.task.XimalayaTask;
import com.quavitia.ui.ComFragActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;
import sona.source.ximalaya.utils.Utils;

@NotProguard
public class Tracks extends BaseListFragment<XimalayBean.Track>
{
    /**
     * initView reads these keys back, so they must match the ones getBundle writes.
     */
    private static final String KEY_RANK_KEY = "key_rank_key";
    private static final String KEY_TITLE = "key_title";

    /**
     * Stays null until initView runs; onRefresh passes it to the task as it is.
     */
    private String mRankType;
    /**
     * The adapter gets this same instance, so callbacks change it in place instead of replacing
     * it.
     */
    private ArrayList<XimalayBean.Track> mList = new ArrayList<>();

    private static Bundle getBundle(String rankType, String title)
    {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RANK_KEY, rankType);
        bundle.putString(KEY_TITLE, title);
        return bundle;
    }

    public static void startMeTracks(Context context, String rankKey, String rankname)
    {
        ComFragActivity.startMe(context, Tracks.class.getName(), R.layout.arn_sona_common_fragactivity,
                getBundle(rankKey, rankname));
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.ximalaya_base_list_fragment_with_title_playbar;
    }

    /**
     * Paging does nothing here, since every load reports that there is no more data.
     */
    @Override
    protected void loadMore()
    {

    }

    @Override
    protected void refresh()
    {

    }

    @Override
    protected BaseListAdapter<XimalayBean.Track> initAdapter()
    {
        return new BaseListAdapter<XimalayBean.Track>(getActivity(), mList)
        {
            @Override
            public View bindView(int position, View convertView, ViewGroup parent)
            {
                int res = R.layout.ximalaya_rank_detail_track_list_item;
                // A recycled view is reused only if it has a tag; otherwise a fresh row is
                // inflated.
                if (convertView == null || convertView.getTag() == null)
                    convertView = inflater.inflate(res, null);
                ImageView cover = (ImageView) ViewHolder.get(convertView, R.id.cover);
                TextView rank_num = (TextView) ViewHolder.get(convertView, R.id.rank_num);
                TextView dtime = (TextView) ViewHolder.get(convertView, R.id.dtime);
                TextView sound_name = (TextView) ViewHolder.get(convertView, R.id.sound_name);
                TextView username = (TextView) ViewHolder.get(convertView, R.id.username);

                XimalayBean.Track t = list.get(position);
                ImgLoader.displayRound(cover, t.getCoverUrl(), R.drawable.ximalaya_flag_player_play);
                // The rank is the position counted from one, so position 0 shows "1".
                UIHelper.setText(rank_num, "" + (position + 1));
                UIHelper.setText(dtime, UIHelper.getStandardDate(t.created_at));
                UIHelper.setText(sound_name, "" + t.track_title);
                // Tracks without an announcer show an empty name field.
                if (t.announcer != null)
                    UIHelper.setText(username, t.announcer.nickname);
                else
                    UIHelper.setText(username, "");
                return convertView;
            }
        };
    }

    @Override
    protected void initData()
    {
        onRefresh();
    }

    @Override
    public void initView(View contentView)
    {
        mRankType = getArguments().getString(KEY_RANK_KEY);
        View back = contentView.findViewById(R.id.ximalaya_back_img);

        if (back != null)
        {
            back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().finish();
                }
            });
        }
        ((TextView) contentView.findViewById(R.id.ximalaya_top_tv)).setText(getArguments().getString(KEY_TITLE));

    }


    /**
     * Nulling the adapter makes late task callbacks skip their updates, because each one checks
     * mAdapter first.
     */
    @Override
    public void onDestroy()
    {
        mAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions at or past the end of mList do nothing.
        if (position < mList.size())
        {
            XimalayBean.Track t = mList.get(position);
            Utils.playTrack(getActivity(), t);
        }
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        // The rank type and the fixed arguments "1" and "20" go to the task unchanged. Each
        // refresh runs the task on a newly created cached thread pool.
        new XimalayaTask<XimalayBean.RankTrackInfo>(getActivity(), XimalayaTask.Method.RanksTracks, new CCallBack<XimalayBean.RankTrackInfo>()
        {
            public void handleResult(boolean incache, XimalayBean.RankTrackInfo rankTrackList)
            {

                if (mAdapter != null)
                {
                    // A null result or null track list leaves the current rows as they are, but
                    // loading is still marked finished.
                    if (rankTrackList != null && rankTrackList.tracks != null)
                    {
                        mList.clear();
                        mList.addAll(rankTrackList.tracks);
                        mAdapter.notifyDataSetChanged();
                    }

                    // Always false, so the list never asks for a further page.
                    onLoadFinishHasMore(false);
                }
            }

            @Override
            public void onCache(XimalayBean.RankTrackInfo cache)
            {
                handleResult(true, cache);
            }

            @Override
            public void onFailure(int failCode, java.lang.String errStr)
            {
                // On failure the shown rows stay; only the loading state ends, and only while the
                // fragment is alive.
                if (mAdapter != null)
                    onLoadFinishHasMore(false);
            }

            @Override
            public void onFinish(XimalayBean.RankTrackInfo data)
            {
                handleResult(false, data);
            }
        }

        ).executeOnExecutor(Executors.newCachedThreadPool(), mRankType, "1", "20");

    }
}
