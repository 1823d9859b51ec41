/*
 * Drives a DLNA session from one screen. It initialises Dlna with an id built from the MAC address
 * and starts its server. The user can then list local audio files, publish one to the local media
 * server, browse that server, and push an item to a chosen renderer. A background thread polls for
 * renderers and media servers every two seconds, turns each "uuid&&&udn" line into a DlnaDevice,
 * and posts the lists to MyHandler, which fills two adapters on the main thread. Every transport
 * button and seek bar acts on uuidDMR, which only a tap on a renderer row sets, so it is null
 * until then.
 */
package sona.dlna;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.utils.Logger;
import arn.utils.UIHelper;
import arn.utils.Utils;

import com.syvorix.api.Dlna;
import com.quavitia.dlna.bean.DlnaDevice;
import com.quavitia.dlna.bean.DmsMedia;
import com.quavitia.dlna.tools.FileScan;
import com.quavitia.dlna.tools.PullParseService;
import com.quavitia.interfaces.CCallBack;
import com.quavitia.ui.BaseAppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

@Deprecated
public class DlnaActivity extends BaseAppCompatActivity {

	Logger logger = Logger.getLogger();

	/**
	 * Separates the two fields of one device line from getRenderers or getMediaServers;
	 * "u1&&&Living room" gives info[0]="u1", stored as uuid, and info[1]="Living room", stored as
	 * udn.
	 */
	private static final String DMR_INFO_SPLIT = "&&&";
	/**
	 * MyHandler treats any message code other than MSG_DMR as a media server list.
	 */
	private static final int MSG_DMR = 1;
	private static final int MSG_DMS = 2;

	FileScan fileScan;

	String uuidDMR;//Play
	String uuidMe;// Select songs

	/**
	 * Flips on every play press whatever the call returns; it alone decides whether the next press
	 * sends pause or play.
	 */
	boolean playing = false;
	boolean mute = false;

	BaseListAdapter<DlnaDevice> dlnaDeviceBaseListAdapter;//dmr
	BaseListAdapter<DlnaDevice> dmsBaseListAdapter;//dms
	BaseListAdapter<DmsMedia> dmsMediaBaseListAdapter;// media
	BaseListAdapter<String> fileBaseListAdapter;

	ListView lvMDRDevice;
	ListView lvDMSDevice;
	ListView lvDmsMedia;
	ListView lvSongFile;

	/**
	 * Created with the activity on the main thread, so messages sent from the polling thread are
	 * handled there.
	 */
	private Handler handler = new MyHandler(this);

	Dlna dlna;

	/**
	 * Volatile so the polling thread sees the write made by onDestroy on the main thread.
	 */
	private volatile boolean destroyed = false;

	/**
	 * Concatenates the MAC address with itself, e.g. "aa:bb" becomes "aa:bbaa:bb"; a tap on a file
	 * later looks for this string inside a discovered server's uuid.
	 */
	private String getUUID() {
		String uuid = Utils.getMacAddress(this) + Utils.getMacAddress(this);
		logger.i("uuidMe = [" + uuid + "]");
		return uuid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlna_test);

		dlna = new Dlna();
		uuidMe = getUUID();
		// The init result is only logged; serverStart runs whatever it returns.
		int initResut = dlna.dlnainit(uuidMe, "android-arroon", "", 0);

		logger.d("initResut = [" + initResut + "]");

		dlna.serverStart();
		logger.i("serverStart");

		lvMDRDevice = (ListView) findViewById(R.id.lv_dlna_device);
		dlnaDeviceBaseListAdapter = new BaseListAdapter<DlnaDevice>(this) {
			@Override public View bindView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused only if it carries a tag; otherwise a fresh item layout
				// is inflated.
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(R.layout.item, null);
				}

				TextView tv = ViewHolder.get(convertView, R.id.text);
				DlnaDevice item = list.get(position);
				// Each row shows the udn field above the uuid field.
				String name = item.udn + "\n" + item.uuid;
				UIHelper.setText(tv, name);
				return convertView;
			}
		};
		lvMDRDevice.setAdapter(dlnaDeviceBaseListAdapter);
		lvMDRDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DlnaDevice item = dlnaDeviceBaseListAdapter.getItem(position);
				// The tapped renderer becomes the target of push, play, pause, stop, mute, volume,
				// seek, subscribe and the info queries.
				uuidDMR = item.uuid;
			}
		});

		lvDMSDevice = (ListView) findViewById(R.id.lv_dms);
		// This list has no click listener; the file tap handler reads its data only to find the
		// local server's full uuid.
		dmsBaseListAdapter = new BaseListAdapter<DlnaDevice>(this) {
			@Override public View bindView(int position, View convertView, ViewGroup parent) {
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(R.layout.item, null);
				}

				TextView tv = ViewHolder.get(convertView, R.id.text);
				DlnaDevice item = list.get(position);
				String name = item.udn + "\n" + item.uuid;
				UIHelper.setText(tv, name);

				return convertView;
			}
		};
		lvDMSDevice.setAdapter(dmsBaseListAdapter);

		lvSongFile = (ListView) findViewById(R.id.lv_song_file);
		fileBaseListAdapter = new BaseListAdapter<String>(this) {
			@Override public View bindView(int position, View convertView, ViewGroup parent) {
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(R.layout.item, null);
				}
				TextView tv = ViewHolder.get(convertView, R.id.text);
				String item = list.get(position);
				// Shows just the file name, e.g. "/storage/Music/a.mp3" gives "a.mp3"; with no
				// separator, lastIndexOf returns -1 and the whole string is kept.
				item = item.substring(item.lastIndexOf(File.separator) + 1);

				UIHelper.setText(tv, item);

				return convertView;
			}
		};
		lvSongFile.setAdapter(fileBaseListAdapter);
		lvSongFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = fileBaseListAdapter.getItem(position);

				// Publishes the file under its bare file name, with the full path as its source.
				dlna.addMiderFile(item.substring(item.lastIndexOf(File.separator) + 1), item);

				logger.i("addMiderFile");
				// Swaps uuidMe for the uuid of the first listed server that contains it. A later
				// tap still matches, because a string contains itself. If no server matches,
				// uuidMe keeps its MAC-based value.
				List<DlnaDevice> data = dmsBaseListAdapter.getData();
				for (int i = 0; i < data.size(); i++) {
					DlnaDevice device = data.get(i);
					if (device.uuid.contains(uuidMe)) {
						uuidMe = device.uuid;
						break;
					}
				}

				int startingIndex = 0;
				int requestedCount = 20;
				// Browses container "0", the ContentDirectory root, and asks for at most 20
				// entries starting at entry 0.
				String browseFiles = dlna.browseFiles(uuidMe, "0", startingIndex, requestedCount);
				logger.d("uuidMe = [" + uuidMe + "], browseFiles = [" + browseFiles + "]");
				try {
					// On a parse error the media list keeps its previous contents and the error is
					// only logged.
					List<DmsMedia> dmsMedias = PullParseService.parseDmsMedia(browseFiles);
					logger.d("dmsMedias = [" + dmsMedias + "]");
					dmsMediaBaseListAdapter.setData(dmsMedias);
				} catch (XmlPullParserException | IOException e) {
					logger.e("XmlPullParserException | IOException e = " + e.toString());
				}
			}
		});

		lvDmsMedia = (ListView) findViewById(R.id.lv_dlan_file);
		dmsMediaBaseListAdapter = new BaseListAdapter<DmsMedia>(this) {
			@Override public View bindView(int position, View convertView, ViewGroup parent) {
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflater.inflate(R.layout.item, null);
				}
				TextView tv = ViewHolder.get(convertView, R.id.text);
				DmsMedia item = list.get(position);

				UIHelper.setText(tv, item.dc_title);

				return convertView;
			}
		};

		lvDmsMedia.setAdapter(dmsMediaBaseListAdapter);
		lvDmsMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				DmsMedia item = dmsMediaBaseListAdapter.getItem(position);
				// Sends the item's resource URI and title to whichever renderer was last tapped.
				dlnaPushMusic(uuidDMR, item.res.res, item.dc_title);

			}

			private void dlnaPushMusic(String uuidDMR, String res, String title) {
				logger.d("dlnaPushMusic() called with: uuidDMR = [" + uuidDMR + "], res = [" + res + "], title = [" + title + "]");

				dlna.dlnaPushMusic(uuidDMR, res, title);
			}

		});


		findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				if (playing) {
					dlna.dlnaPause(uuidDMR);
					logger.i("pause");
				} else {
					dlna.dlnaPaly(uuidDMR);
					logger.i("play");
				}

				playing = !playing;
			}
		});

		findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dlna.dlnaStop(uuidDMR);
			}
		});
		findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Sends 1 when not muted and 0 when muted; starting from mute=false the first
				// press sends 1 and sets the flag to true.
				int needSetMute = mute ? 0 : 1;
				dlna.dlnaSetMute(uuidDMR, needSetMute);

				mute = !mute;
			}
		});
		findViewById(R.id.subscri).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dlna.dlnaSubscribe(uuidDMR);
				logger.d("dlnaSubscribe");
			}
		});

		findViewById(R.id.device).setOnClickListener(new View.OnClickListener() {
			// Only logs the reply; nothing is parsed or shown.
			private void handlerDeviceValue(String dlnaGetValue) {
				logger.d("handlerDeviceValue() called with: dlnaGetValue = [" + dlnaGetValue + "]");

			}

			@Override public void onClick(View v) {
				// Runs nine queries in a fixed order, each reply logged before the next call.
				String dlnaGetValue = dlna.dlnaGetValue(uuidDMR, "GetMediaInfo");
				handlerDeviceValue(dlnaGetValue);

				dlnaGetValue = dlna.dlnaGetValue(uuidDMR, "GetTransportInfo");
				handlerDeviceValue(dlnaGetValue);

				dlnaGetValue = dlna.dlnaGetValue(uuidDMR, "GetPositionInfo");
				handlerDeviceValue(dlnaGetValue);

				dlnaGetValue = dlna.dlnaGetValue(uuidDMR, "GetDeviceCapabilities");
				handlerDeviceValue(dlnaGetValue);

				dlnaGetValue = dlna.dlnaGetValue(uuidDMR, "GetTransportSettings");
				handlerDeviceValue(dlnaGetValue);

				dlnaGetValue = dlna.dlnaGetValue(uuidDMR, "GetCurrentTransportActions");
				handlerDeviceValue(dlnaGetValue);

				dlnaGetValue = dlna.dlnaGetValue(uuidDMR, "ListPresets");
				handlerDeviceValue(dlnaGetValue);

				dlnaGetValue = dlna.dlnaGetValue(uuidDMR, "GetMute");
				handlerDeviceValue(dlnaGetValue);

				dlnaGetValue = dlna.dlnaGetValue(uuidDMR, "GetVolume");
				handlerDeviceValue(dlnaGetValue);

			}
		});

		((SeekBar) findViewById(R.id.volume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Volume is sent only when the thumb is released, using the bar's progress as is, e.g.
			// 35 gives dlnaSetVolume(uuidDMR, 35).
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				dlna.dlnaSetVolume(uuidDMR, progress);
				logger.d("dlnaSetVolume");
			}
		});
		((SeekBar) findViewById(R.id.playtime)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				// Always asks for the fixed position "00:00:59"; the bar's progress is not read.
				dlna.dlnaSeek(uuidDMR, "00:00:59");
				logger.d("dlnaSeek");
			}
		});

		fileScan = new FileScan();
		findViewById(R.id.picker).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Lists the audio files of the external storage in the song file list.
				final List<String> paths = new ArrayList<>();
				// Each matching .mp3 or .wma path reported through onFinish is collected. The list
				// goes to the adapter as soon as scanFile returns, so it holds whatever was added
				// by then.
				fileScan.scanFile(Environment.getExternalStorageDirectory(), new String[] {".mp3", ".wma"}, new CCallBack<String>() {
					@Override public void onFinish(String path) {
						paths.add(path);
					}

					@Override public void onFailure(int errno, String strerr) {
					}
				});
				fileBaseListAdapter.setData(paths);
			}
		});

		new Thread(new Runnable() {
			@Override public void run() {
				// The four library queries run once, before polling starts, and their results are
				// only logged.
				List<?> medias = FileScan.queryMusic(DlnaActivity.this, false);
				logger.i("medias = [" + medias.toString() + "]");

				List<?> albums = FileScan.queryAlbums(DlnaActivity.this, false);
				logger.v("albums = [" + albums.toString() + "]");

				List<?> artists = FileScan.queryArtist(DlnaActivity.this, false);
				logger.d("artists = [" + artists.toString() + "]");

				List<?> folders = FileScan.queryFolder(DlnaActivity.this, false);
				logger.e("folders = [" + folders.toString() + "]");

				// Poll the renderer and media server lists every two seconds
				while (!destroyed) {

					String renderers = dlna.getRenderers();
					String mediaServers = dlna.getMediaServers();

					ArrayList<DlnaDevice> dlnaDevices = new ArrayList<>();
					// Skips the whole reply when it is null or has no separator, and skips single
					// lines that lack one. Because of the -1 limit, "u1&&&" still yields two
					// fields, with an empty udn. Fields after the second are ignored.
					if (renderers != null && renderers.contains(DMR_INFO_SPLIT)) {
						String trim = renderers.trim();
						String[] split = trim.split("\n");
						for (String device : split) {
							if (device.contains(DMR_INFO_SPLIT)) {
								String[] info = device.split(DMR_INFO_SPLIT, -1);
								DlnaDevice one = new DlnaDevice();
								one.uuid = info[0];
								one.udn = info[1];
								dlnaDevices.add(one);
							}
						}
					}

					// A new list is posted every round, even an empty one, so a renderer that
					// stops answering drops out of the view on the next poll.
					Message msg = new Message();
					msg.what = MSG_DMR;
					msg.obj = dlnaDevices;
					handler.sendMessage(msg);

					ArrayList<DlnaDevice> dmsD = new ArrayList<>();
					if (mediaServers != null && mediaServers.contains(DMR_INFO_SPLIT)) {
						String trim = mediaServers.trim();
						String[] split = trim.split("\n");
						for (String device : split) {
							if (device.contains(DMR_INFO_SPLIT)) {
								String[] info = device.split(DMR_INFO_SPLIT, -1);
								DlnaDevice one = new DlnaDevice();
								one.uuid = info[0];
								one.udn = info[1];
								dmsD.add(one);
							}
						}
					}
					Message msgs = new Message();
					msgs.what = MSG_DMS;
					msgs.obj = dmsD;
					handler.sendMessage(msgs);
					// Each round takes one sleep, so the loop sees destroyed at most about two
					// seconds after onDestroy.
					try {
						// InterruptedException is only logged and polling carries on. The loop
						// ends once the activity is destroyed.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Only raises the flag; the polling thread stops when it next checks the loop condition.
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; a message that arrives
	 * after it is collected is dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<DlnaActivity> mWeak;

		MyHandler(DlnaActivity activity) {
			mWeak = new WeakReference<>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override public void handleMessage(Message msg) {
			DlnaActivity activity = mWeak.get();
			if (activity == null) {
				return;
			}
			// MSG_DMR refreshes the renderer list; anything else replaces the media server list.
			if (msg.what == MSG_DMR) {
				ArrayList<DlnaDevice> dlnaDevices = (ArrayList<DlnaDevice>) msg.obj;
				activity.dlnaDeviceBaseListAdapter.setData(dlnaDevices);

			} else {
				ArrayList<DlnaDevice> dmsD = (ArrayList<DlnaDevice>) msg.obj;
				activity.dmsBaseListAdapter.setData(dmsD);

			}
		}
	}

}
