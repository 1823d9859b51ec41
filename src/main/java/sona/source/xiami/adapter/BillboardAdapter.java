/*
 * Lists XiamiBillboard charts, each row showing title, description text and a thumbnail. A row's
 * play button starts getBillboardSongTask with that chart's type. The task requests the ranked
 * songs through XiamiClient in the background and parses the raw response with a WebServiceApi
 * created lazily on the adapter. Back on the UI thread, it converts the songs to SonaSound objects
 * and replaces the whole play queue through PoxyService.
 */
package sona.source.xiami.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvato.foundation.xiami.XiamiClient;
import com.quavitia.db.entity.SonaSound;
import com.quavitia.service.PoxyService;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageReuseInfo;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import sona.source.xiami.R;
import sona.source.xiami.entity.ActSong;
import sona.source.xiami.entity.XiamiBillboard;
import sona.source.xiami.utils.Images;
import sona.source.xiami.utils.WebServiceApi;
import sona.source.xiami.utils.WebServiceImpl;

public class BillboardAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<XiamiBillboard> arraylist = null;
	private ImageLoader mImageLoader;
	/**
	 * Created by the first task that needs it and reused by later tasks of this adapter.
	 */
	private WebServiceApi server;
	private static final ImageReuseInfo sSmallImageReuseInfo = Images.sImageReuseInfoManger
			.create("small_180");

	public BillboardAdapter(Context context, ArrayList<XiamiBillboard> data) {
		this.context = context;
		this.arraylist = data;
		if (arraylist == null) {
			arraylist = new ArrayList<XiamiBillboard>();
		}

		mImageLoader = ImageLoaderFactory.create(context);
	}

	public int getCount() {
		return arraylist.size();
	}

	public ArrayList<XiamiBillboard> getDataList() {
		return arraylist;
	}

	public Object getItem(int position) {
		return arraylist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.xiami_billboard_item, null);
			holder.img = (CubeImageView) view.findViewById(R.id.base_item_img);
			holder.name = (TextView) view.findViewById(R.id.baseitem_name);
			holder.content = (TextView) view.findViewById(R.id.baseitem_content);
			holder.playbtn = (ImageButton) view
					.findViewById(R.id.base_item_playbtn);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final XiamiBillboard model = arraylist.get(position);

		holder.name.setText(model.getTitle());
		holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.img.loadImage(mImageLoader,model.getLogo(), sSmallImageReuseInfo);
		holder.content.setText(model.getCont());
		// A new listener is set on every bind, so a recycled row's button plays the chart now
		// shown instead of the one it showed before.
		holder.playbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					getBillboardSongTask task = new getBillboardSongTask(model.getType());
					// Each click creates a new cached thread pool, so tasks run in parallel rather
					// than on AsyncTask's default serial executor.
					task.executeOnExecutor(Executors.newCachedThreadPool());
			}
		});
		return view;
	}

	private class ViewHolder {
		CubeImageView img;
		TextView name;
		TextView content;
		ImageButton playbtn;
	}
	
	
	/**
	 * Produces the chart's songs in doInBackground and consumes them in onPostExecute on the UI
	 * thread. A null result means the fetch or the parse failed.
	 */
	protected class getBillboardSongTask extends AsyncTask<Void, Void, ArrayList<ActSong>> {
		String type = "";
		public getBillboardSongTask(String t) {
			type = t;
		}
		@Override
		protected ArrayList<ActSong> doInBackground(Void... params) {
			ArrayList<ActSong> list = null;
			try {
				// A one-element array serves as an out parameter: request writes the raw response
				// into outData[0].
				String[] outData = new String[1];
				XiamiClient client = new XiamiClient();
				try {
					client.request("alibaba.xiami.api.rank.songs.get",new String[]{"type"},new String[]{type},outData);
				} finally {
					client.close();
				}
				if (BillboardAdapter.this.server == null) {
					BillboardAdapter.this.server = new WebServiceImpl();
				}
				// The raw response and -1 are passed straight to the parser, whose result becomes
				// the task's result.
				list = BillboardAdapter.this.server.getBaseSong(outData[0], -1);
			} catch (Exception e) {
				// Any failure is only logged, and list stays null, so onPostExecute leaves the
				// play queue alone.
				Log.i("getSongTask", e.toString());

			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ActSong> list) {
			super.onPostExecute(list);
			// A null or empty result changes nothing. Otherwise every song is converted in order
			// and the queue is replaced as a whole.
			if(list != null && list.size()>0) {
				ArrayList<SonaSound> slist = new ArrayList<SonaSound>();
				SonaSound s;
				for(int i=0;i<list.size();i++) {
					s = ActSong.covertTrackXiami(list.get(i));
					slist.add(s);
				}
				PoxyService.userReplacePlaySounds(context, slist);
			}
		}
	}
}
