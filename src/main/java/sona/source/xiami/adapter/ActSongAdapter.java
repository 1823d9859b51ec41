/*
 * Binds ActSong items into rows of a shared item layout, showing song name, artist name and a
 * center-cropped cover image. Each row can also show a check image, which is visible only for the
 * song whose id equals chooseid. The backing list and the inflater come from BaseListAdapter, and
 * this class only fills each row. ArtistDetailAdapter registers a click handler on the more button
 * through the inherited setOnInsideClickListener.
 */
package sona.source.xiami.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageReuseInfo;

import java.util.List;

import sona.source.xiami.R;
import sona.source.xiami.entity.ActSong;
import sona.source.xiami.utils.Images;

public class ActSongAdapter extends BaseListAdapter<ActSong> {

    /**
     * Static, so every instance shares one reuse setting, the same "small_180" setting the other
     * adapters in this package create for thumbnails.
     */
    private static final ImageReuseInfo sSmallImageReuseInfo = Images.sImageReuseInfoManger
            .create("small_180");

    private ImageLoader mImageLoader;
    
    /**
     * Id of the song whose row shows the check image; a null value highlights no row.
     */
    private String chooseid = "";
    
    /**
     * While false, bindView forces the more button visible on every row; when true, the button
     * keeps whatever visibility the layout or a recycled row already had.
     */
    private boolean hideMoreBtn = false;
    
    public ActSongAdapter(Context context, List<ActSong> data) {
        super(context, data);
        mImageLoader = ImageLoaderFactory.create(context);
    }

    @SuppressLint("InflateParams") @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated when nothing can be recycled or the offered view carries no tag.
        // Child views are looked up by id on every call rather than cached in a holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(
                    R.layout.xiami_common_item,null);
        }
        CubeImageView imageView = (CubeImageView) convertView.findViewById(R.id.base_item_img);
        TextView title = (TextView) convertView.findViewById(R.id.base_item_name);
        TextView content = (TextView) convertView.findViewById(R.id.base_item_content);
        ImageButton moreBtn = (ImageButton) convertView.findViewById(R.id.base_item_morebtn);
        ImageView chooseBtn = (ImageView) convertView.findViewById(R.id.base_item_choosebtn);

        if(!hideMoreBtn) {
            moreBtn.setVisibility(View.VISIBLE);
        }
        
        ActSong item = list.get(position);
        title.setText(item.getSongname());
        content.setText(item.getArtistname());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.loadImage(mImageLoader, item.getLogo(),sSmallImageReuseInfo);
        
        // The else branch must hide the check image explicitly, because a recycled row may still
        // show it from an earlier item. The null test keeps equals from being called on a null
        // chooseid.
        if(chooseid != null && chooseid.equals(item.getId())) {
            chooseBtn.setVisibility(View.VISIBLE);
        }else {
            chooseBtn.setVisibility(View.GONE);
        }

        return convertView;
    }

}
