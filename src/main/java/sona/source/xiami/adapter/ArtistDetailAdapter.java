/*
 * Builds an artist detail page as a list of sections chosen by Content.getType(). Type 3 is a grid
 * of albums, type 5 is a list of at most six songs, and type 10 is a block of text. Each section
 * is inflated fresh with its own nested adapter and click handlers. Album taps open
 * CollectionDetailActivity, and song taps and song more-buttons hand a converted SonaSound to
 * PoxyService. While isShowLast is true, one extra animated row is appended after the sections.
 * clearData resets to that state, and setShowLast turns the extra row off.
 */
package sona.source.xiami.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;

import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;

import in.srain.cube.image.CubeImageView;

import java.util.ArrayList;
import java.util.List;

import sona.source.xiami.R;
import sona.source.xiami.entity.ActSong;
import sona.source.xiami.entity.Content;
import sona.source.xiami.entity.XiamiAlbum;
import sona.source.xiami.ui.CollectionDetailActivity;
import sona.source.xiami.ui.GridListActivity;
import sona.source.xiami.ui.PlayListSongActivity;

public class ArtistDetailAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Content> arraylist = null;

	/**
	 * Shared by both more-button handlers and rebuilt on every click, so it only holds the last
	 * intent started.
	 */
	private Intent intent;
	/**
	 * Overwritten each time an album section is bound, so it only refers to the most recently
	 * created grid adapter.
	 */
	private BaseAdapter adapter;
	private String artistid;

	/**
	 * Starts true, so a new or cleared adapter reports one more row than it has content.
	 */
	private boolean isShowLast = true;

	public ArtistDetailAdapter(Activity context, ArrayList<Content> data,
			String id) {
		this.context = context;
		this.arraylist = data;
		this.artistid = id;
		if (arraylist == null) {
			arraylist = new ArrayList<Content>();
		}
	}

	/**
	 * Drops every section and brings back the trailing row, so an empty adapter still has a count
	 * of 1. It does not ask the list to redraw itself.
	 */
	public void clearData() {
		arraylist = new ArrayList<Content>();
		isShowLast = true;
	}

	// One extra trailing row is shown while isShowLast is set
	public int getCount() {
		// For example, 4 sections give a count of 5 while isShowLast is true and 4 otherwise.
		return isShowLast ? arraylist.size() + 1 : arraylist.size();
	}

	public ArrayList<Content> getDataList() {
		return arraylist;
	}

	/**
	 * Only content positions have an item; the trailing row's position lies past the end of the
	 * list.
	 */
	public Object getItem(int position) {
		return arraylist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View view, ViewGroup parent) {
		// A holder is created per call and never stored as a tag, so every row, including a
		// recycled one, is inflated again.
		ViewHolder holder = new ViewHolder();
		// Positions at or past the list size belong to the trailing row.
		if (position >= arraylist.size()) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.xiami_content_baseitem, null);
			// With 4 sections and the trailing row shown, position 4 equals getCount() - 1 and
			// gets the translate_y animation.
			if (position == getCount() - 1) {
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.translate_y);
				view.setAnimation(animation);
			}
		} else {
			Content model = arraylist.get(position);
			// For any type other than 3, 5 or 10, the view passed in is returned unchanged.
			switch (model.getType()) {
			case 3:
				LayoutInflater mInflater = LayoutInflater.from(context);
				view = mInflater.inflate(R.layout.xiami_home_recommend_grid,
						null);
				holder.grid = (GridView) view.findViewById(R.id.recommend_grid);
				holder.topText = (TextView) view
						.findViewById(R.id.recommend_grid_text);
				holder.moreBtn = (ImageButton) view
						.findViewById(R.id.recommend_grid_morebtn);
				adapter = new AlbumGridAdapter(context, model.getAlbums());
				holder.grid.setAdapter(adapter);
				holder.topText.setText(model.getDescription());
				holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int itemPosition, long rowId) {
						// Albums are read from the section's model by grid position, which matches
						// the list given to the grid adapter.
						XiamiAlbum item = model.getAlbums().get(itemPosition);
						// The album id is turned into a string by concatenation before it is
						// passed on, together with the constant 119, the album-detail method name
						// and the album name.
						String id = "" + item.getAlbumid();
						String name = item.getAlbumname();
						CollectionDetailActivity.startMe((Activity)context, 119, id,
								"alibaba.xiami.api.album.detail.get",name);
					}
				});

				// The button is hidden, yet its listener is still attached. If it is ever shown, a
				// non-numeric artistid makes parseInt throw a NumberFormatException when it is
				// clicked.
				holder.moreBtn.setVisibility(View.GONE);
				holder.moreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArtistDetailAdapter.this.intent = new Intent(context,
								GridListActivity.class);
						ArtistDetailAdapter.this.intent.putExtra("id", 118);
						ArtistDetailAdapter.this.intent.putExtra("listid",
								Integer.parseInt(artistid));
						ArtistDetailAdapter.this.intent.putExtra("url",
								"alibaba.xiami.api.artist.albums.get");
						ArtistDetailAdapter.this.intent.putExtra("title",
								model.getDescription());
						context.startActivity(ArtistDetailAdapter.this.intent);
					}
				});

				break;
			case 5:
				LayoutInflater mInflater1 = LayoutInflater.from(context);
				view = mInflater1.inflate(R.layout.xiami_home_recommend_list,
						null);
				holder.listView = (ListView) view
						.findViewById(R.id.recommend_listview);
				holder.topText = (TextView) view
						.findViewById(R.id.recommend_grid_text);
				holder.moreBtn = (ImageButton) view
						.findViewById(R.id.recommend_grid_morebtn);
				List<ActSong> tempList = null;
				// Only the first six songs are shown. For example, 10 songs give positions 0 to 5.
				// subList returns a view backed by the model's own list.
				if (model.getSongs().size() > 6) {
					tempList = model.getSongs().subList(0, 6);
				} else {
					tempList = model.getSongs();
				}

				final ActSongAdapter hotAdapter = new ActSongAdapter(context,
						tempList);
				hotAdapter.setOnInsideClickListener(R.id.base_item_morebtn,
						new BaseListAdapter.OnInsideClickListener() {

							@Override
							public void onClick(View view, View parent,
									int position, Object model) {
								// The song is looked up through the trimmed adapter, so the
								// position always falls within the six shown entries.
								ActSong item1 = (ActSong) hotAdapter
										.getItem(position);
								SonaSound s = ActSong.covertTrackXiami(item1);
								PoxyService.userClickSoundMoreInArtist(context,  s);
							}
						});
		
				holder.listView.setAdapter(hotAdapter);
				holder.topText.setText(model.getDescription());
				holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int itemPosition, long rowId) {
						// Reading by position from the full list is equivalent here, because
						// positions 0 to 5 are the same songs in the trimmed list.
						ActSong item1 = model.getSongs().get(itemPosition);
						SonaSound s = ActSong.covertTrackXiami(item1);
						// A song that converts to null is ignored instead of being added to
						// playback.
						if (s != null) {
							PoxyService.userAddPlaySound(context, s);
						}
					}
				});
				holder.moreBtn.setVisibility(View.GONE);
				holder.moreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArtistDetailAdapter.this.intent = new Intent(context,
								PlayListSongActivity.class);
						ArtistDetailAdapter.this.intent.putExtra("id", 124);
						// The artist id must parse as an integer, as in the album section.
						ArtistDetailAdapter.this.intent.putExtra("listid",
								Integer.parseInt(artistid));
						ArtistDetailAdapter.this.intent.putExtra("title",
								model.getDescription());
						context.startActivity(ArtistDetailAdapter.this.intent);
					}
				});
				break;
			case 10:
				LayoutInflater mInflater11 = LayoutInflater.from(context);
				view = mInflater11.inflate(R.layout.xiami_base_content, null);
				holder.content = (TextView) view
						.findViewById(R.id.base_content_text);
				holder.content.setText(model.getDetail());
				break;
			default:
				break;
			}
		}

		return view;
	}

	private class ViewHolder {
		CubeImageView img;
		TextView name;
		TextView topText;
		TextView content;
		GridView grid;
		ListView listView;
		ImageButton moreBtn;
	}

	/**
	 * Only changes the flag. The caller must refresh the list for the extra row to appear or
	 * disappear.
	 */
	public void setShowLast(boolean show) {
		isShowLast = show;
	}
}
