/*
 * Cube-framework view holder that renders one XiamiArtist in the shared recommend list-item
 * layout. createView inflates the layout once and keeps its image and text views in fields.
 * showData is then called for each item to fill those same views. showData depends on the fields
 * set by createView, so createView must run first.
 */
package sona.source.xiami.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageReuseInfo;
import in.srain.cube.views.list.ViewHolderBase;

import sona.source.xiami.R;
import sona.source.xiami.entity.XiamiArtist;
import sona.source.xiami.utils.Images;

public class ArtistViewHolder extends ViewHolderBase<XiamiArtist> {

	private CubeImageView mImageView;
	private TextView title;
	private TextView content;
	private ImageLoader mImageLoader;

	private static final ImageReuseInfo sSmallImageReuseInfo = Images.sImageReuseInfoManger
			.create("small_180");

	public ArtistViewHolder(Context context) {
		// Each holder gets its own image loader, created from the context given here.
		mImageLoader = ImageLoaderFactory.create(context);
	}

	@SuppressLint("InflateParams") @Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.xiami_home_recommend_list_item,null);
		mImageView = (CubeImageView) view.findViewById(R.id.base_item_img);
		// The scale type is set once at creation, because the same image view is reused for every
		// item this holder shows.
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		title = (TextView) view.findViewById(R.id.base_item_name);
		content = (TextView) view.findViewById(R.id.base_item_content);

		return view;
	}

	@Override
	public void showData(int position, XiamiArtist data) {

		mImageView.loadImage(mImageLoader, data.getLogo(), sSmallImageReuseInfo);
		title.setText(data.getArtistname());
		// Artist rows have no secondary line, so content is hidden on every bind.
		content.setVisibility(View.GONE);
	}

}
