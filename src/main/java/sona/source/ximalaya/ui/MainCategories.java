/*
 * Lists Ximalaya categories two to a row in a list fragment. initData binds a click listener to
 * each half of a row, then calls get(), which runs a CategoriesList task; both the cached and the
 * final result refill the list that the adapter also holds. The adapter reports half the category
 * count, rounded up, as its row count, and getSubItem turns a row plus a side back into a list
 * index. Tapping either half opens AlbumViewPager for that category's name and id.
 */
package sona.source.ximalaya.ui;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import sona.source.ximalaya.R;

@NotProguard
public class MainCategories extends BaseListFragment<XimalayBean.Category>
{
    /**
     * The same instance is handed to the adapter in initAdapter, so it must be cleared and
     * refilled in place, never reassigned.
     */
    private List<XimalayBean.Category> mList = new ArrayList<>();

    private void get()
    {
        // Each call builds a new cached thread pool to run the task; on failure loading simply
        // ends with no further pages.
        new XimalayaTask<>(getActivity(), XimalayaTask.Method.CategoriesList, new CCallBack<List<XimalayBean.Category>>()
        {
            @Override
            public void onFailure(int code, String msg)
            {
                onLoadFinishHasMore(false);
            }

            @Override
            public void onFinish(List<XimalayBean.Category> list)
            {
                handleResult(false, list);
            }

            @Override
            public void onCache(List<XimalayBean.Category> list)
            {
                handleResult(true, list);
            }

            public void handleResult(boolean isFromCache, List<XimalayBean.Category> list)
            {
                if(list != null)
                {
                    // Clearing before adding lets the fresh result replace an earlier cached one
                    // instead of appending duplicates; a null list leaves the current rows
                    // untouched.
                    mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }

                // Runs even when the list is null, because all categories arrive in one request
                // and there is never a next page.
                onLoadFinishHasMore(false);
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    protected BaseListAdapter<XimalayBean.Category> initAdapter()
    {
        return new BaseListAdapter<XimalayBean.Category>(getActivity(), mList)
        {
            // Each row shows two categories side by side
            @Override
            public View bindView(int position, View convertView, ViewGroup parent)
            {
                int layoutId = R.layout.ximalaya_item_categories;

                // A recycled view that carries no tag is treated like a missing view and replaced
                // by a fresh inflate.
                if(convertView == null || convertView.getTag() == null)
                {
                    convertView = inflater.inflate(layoutId, null);
                }

                View blank_head = ViewHolder.get(convertView, R.id.blank_head);
                View blank_foot = ViewHolder.get(convertView, R.id.blank_foot);
                View bg_item_2 = ViewHolder.get(convertView, R.id.bg_item_2);
                ImageView iv_cover_1 = ViewHolder.get(convertView, R.id.iv_cover_1);
                TextView tv_name_1 = ViewHolder.get(convertView, R.id.tv_name_1);
                ImageView iv_cover_2 = ViewHolder.get(convertView, R.id.iv_cover_2);
                TextView tv_name_2 = ViewHolder.get(convertView, R.id.tv_name_2);

                blank_head.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                // The footer spacer shows on every third row starting at row 2: position 2 gives 6
                // % 3 == 0, position 5 gives 12, while positions 0 and 1 give 2 and 4.
                blank_foot.setVisibility((2*position + 2) % 3 == 0 ? View.VISIBLE : View.GONE);

                // The left item is at 2*position, so row 3 shows indices 6 and 7.
                XimalayBean.Category item_1 = list.get(2*position);
                ImgLoader.display(iv_cover_1, item_1.cover_url_middle);
                UIHelper.setText(tv_name_1, item_1.categoryName);

                // With an odd count the last row has no right item; INVISIBLE rather than GONE
                // keeps that half's space in the layout.
                if(2*position + 1 < list.size())
                {
                    XimalayBean.Category item_2 = list.get(2*position + 1);
                    ImgLoader.display(iv_cover_2, item_2.cover_url_middle);
                    UIHelper.setText(tv_name_2, item_2.categoryName);
                    bg_item_2.setVisibility(View.VISIBLE);
                }
                else
                {
                    bg_item_2.setVisibility(View.INVISIBLE);
                }

                return convertView;
            }

            @Override
            public int getDataSize()
            {
                // Rounds up: 5 categories give 3 rows, 4 give 2, and an empty list gives 0.
                return (list.size() + 1) / 2;
            }

            @Override
            public XimalayBean.Category getSubItem(int position, int which)
            {
                // which is 0 for the left half and 1 for the right, so row 2's right half is index
                // 5.
                return list.get(position * 2 + which);
            }
        };
    }

    @Override
    protected void loadMore()
    {
    }

    @Override
    protected void refresh()
    {
    }

    @Override
    public void initView(View view)
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        get();
    }

    @Override
    protected void initData()
    {
        // Both listeners are registered before the first get() at the end of this method; this one
        // reads side 0 of the tapped row.
        mAdapter.setOnInsideClickListener(R.id.bg_item_1, new BaseListAdapter.OnInsideClickListener()
        {
            @Override
            public void onClick(View parent, View view, int position, Object data)
            {
                XimalayBean.Category category = (XimalayBean.Category) mAdapter.getSubItem(position, 0);

                String title = category.categoryName;
                String id = category.id;
                AlbumViewPager.startCategory(getActivity(), title, id);
            }
        });

        // Same as the left half, but reads side 1, the odd index of the row.
        mAdapter.setOnInsideClickListener(R.id.bg_item_2, new BaseListAdapter.OnInsideClickListener()
        {
            @Override
            public void onClick(View parent, View view, int position, Object data)
            {
                XimalayBean.Category category = (XimalayBean.Category) mAdapter.getSubItem(position, 1);

                String title = category.categoryName;
                String id = category.id;
                AlbumViewPager.startCategory(getActivity(), title, id);
            }
        });

        get();
    }
}
