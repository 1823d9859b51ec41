/*
 * Shows one category of artists as a list: the type string arrives through arguments built by
 * getBundle, is read once in onCreate, and is passed to XiamiTask.getArtists on each refresh. Both
 * request callbacks end the loading state with no further pages, and a successful response hands
 * the nested struct list to the adapter only when every level of the response is present. Each row
 * shows a rounded logo, the name and a friendly like count followed by the fans label, and tapping
 * a row opens ArtistDetails with that artist's id, name and logo.
 */
package sona.source.xiami.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.utils.ImgLoader;
import arn.utils.UIHelper;

import com.quavitia.interfaces.CCallBack;
import com.quavitia.source.bean.xiami.XiamiBean.Artists;
import com.quavitia.source.bean.xiami.XiamiBean.Artists.AlibabaXiamiApiArtistMusiclistGetResponseBean.ArtistMusicListResultBean.ArtistsBean.StructBean;
import com.quavitia.source.task.XiamiTask;
import com.quavitia.ui.BaseListFragmentForSona;

import sona.source.xiami.R;

public class ArtistList extends BaseListFragmentForSona<StructBean> {

    /**
     * The same key is written by getBundle and read back in onCreate, so both must keep using this
     * constant.
     */
    private static final String KEY_TYPE_ARTIST = "TYPE_ARTIST";
    /**
     * Set once in onCreate and sent unchanged as the type of every request; it is null if the
     * arguments lack the key.
     */
    private String mTypeArtist;

    public static Bundle getBundle(String typeArtist) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE_ARTIST, typeArtist);
        return bundle;
    }

    @Override
    protected BaseListAdapter<StructBean> initAdapter() {
        return new BaseListAdapter<StructBean>(getActivity()) {
            @Override
            public View bindView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused only when it carries a tag; otherwise a fresh row is
                // inflated.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflater.inflate(R.layout.xiami_item_artist, null);
                }
                ImageView iv_cover = ViewHolder.get(convertView, R.id.iv_cover);
                TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
                TextView tv_like_count = ViewHolder.get(convertView, R.id.tv_like_count);

                StructBean currentData = list.get(position);
                ImgLoader.displayRound(iv_cover, currentData.artistLogo);
                UIHelper.setText(tv_name, currentData.artistName);
                UIHelper.setText(tv_like_count,
                        UIHelper.getFriendlyNumStr(getContext(), currentData.countLikes)
                                + " " + getString(R.string.fans));
                return convertView;
            }
        };
    }

    @Override
    protected void initData() {
        // The first load starts here; nothing is fetched before initData runs.
        onRefresh();
    }

    @Override
    public void initView(View mRootView) {
        initTitle(getString(R.string.xiami_artists));
    }

    /**
     * Nothing is loaded past the first result, which matches both callbacks reporting no more
     * pages.
     */
    @Override
    protected void loadMore() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to come from getBundle, and the type is read here, before any
        // refresh can use it.
        Bundle bundle = getArguments();
        mTypeArtist = bundle.getString(KEY_TYPE_ARTIST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StructBean item = mAdapter.getItem(position);
        ArtistDetails.start(getActivity(), item.artistId, item.artistName, item.artistLogo);
    }

    @Override
    protected void refresh() {
        // Only the type is given; the second argument is passed as null.
        XiamiTask.getArtists(getContext(), mTypeArtist, null,
                new CCallBack<Artists>() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // On failure the loading state ends and the rows already shown stay as
                        // they are.
                        onLoadFinishHasMore(false);
                    }

                    @Override
                    public void onFinish(Artists object) {
                        // This runs before the null checks so the loading state also ends when the
                        // response is empty.
                        onLoadFinishHasMore(false);
                        // If any level of the nested response is null, the adapter keeps its
                        // current rows.
                        if (object != null
                                && object.alibabaXiamiApiArtistMusiclistGetResponse != null
                                && object.alibabaXiamiApiArtistMusiclistGetResponse.artistMusicListResult != null
                                && object.alibabaXiamiApiArtistMusiclistGetResponse.artistMusicListResult.artists != null) {
                            mAdapter.setData(object.alibabaXiamiApiArtistMusiclistGetResponse.artistMusicListResult.artists.struct);
                        }
                    }
                });
    }
}
