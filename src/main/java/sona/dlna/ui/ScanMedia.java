/*
 * Lets the user pick folders and rescan them. Every folder from the database is listed with a
 * check icon that toggles when its row is tapped. The scan button collects the checked folders on
 * a background thread, runs FileScan with the filter checkbox's state, broadcasts
 * DLNAMain.refreshMedia and closes the activity. While the scan runs, a 60-second countdown
 * animates the button text with one to three dots and restarts itself when it ends, so the
 * animation loops until onDestroyView cancels it.
 */
package sona.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import arn.ui.adapter.BaseListAdapter;
import arn.ui.adapter.ViewHolder;
import arn.utils.Logger;
import arn.utils.UIHelper;
import arn.widgets.ListViewForScrollView;

import com.quavitia.dlna.db.DBMediaInterface;
import com.quavitia.dlna.db.entity.Folder;
import com.quavitia.dlna.tools.FileScan;
import com.quavitia.ui.BaseFragmentForSona;
import com.quavitia.ui.ComFragActivity;

import java.util.ArrayList;
import java.util.List;

import sona.dlna.R;

public class ScanMedia extends BaseFragmentForSona {
  private CheckBox cbFilter;
  private ListViewForScrollView lvFolder;
  private TextView tvScan;
  private BaseListAdapter<Folder> mAdapter;
  private Logger logger = Logger.getLogger();

  public static void startMe(Context context) {
    ComFragActivity.startMe(context, ScanMedia.class.getName(), null);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.scan_media, container, false);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Ticks every 1000 ms for 60000 ms; onFinish starts it again, so the ticks continue until the
   * timer is cancelled.
   */
  private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
    @Override
    public void onTick(long millisUntilFinished) {
      if (tvScan != null) {
        // Each tick lowers the remaining time by about 1000, which is 1 mod 3, so the dots cycle.
        // Example: 59000 % 3 = 2 gives "...", 58000 % 3 = 1 gives "..", and 57000 % 3 = 0 gives
        // ".".
        long i = millisUntilFinished % 3;
        String point;
        if (i == 0) {
          point = ".";
        } else if (i == 1) {
          point = "..";
        } else {
          point = "...";
        }
        tvScan.setText(String.format("正在搜索%s", point));
      }
    }

    @Override
    public void onFinish() {
      ScanMedia.this.countDownTimer.start();
    }
  };

  @Override
  public void onDestroyView() {
    // Stops the self-restarting countdown, which would otherwise keep restarting after the view is
    // gone.
    countDownTimer.cancel();
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((ScrollView)view.findViewById(R.id.sv_container)).smoothScrollTo(0, 0);
    view.findViewById(R.id.base_title_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
    cbFilter = (CheckBox) view.findViewById(R.id.cb_filter);
    lvFolder = (ListViewForScrollView) view.findViewById(R.id.lv_folder);
    tvScan = (TextView) view.findViewById(R.id.tv_scan_now);

    mAdapter = new BaseListAdapter<Folder>(getActivity()) {

      @Override
      public View bindView(int position, View view, ViewGroup parent) {
        if (view == null || view.getTag() == null) {
          view = inflater.inflate(R.layout.item_dlan_folder, null);
        }

        TextView tv_type = ViewHolder.get(view, R.id.tv_type);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);
        ImageView iv_check = ViewHolder.get(view, R.id.iv_check);

        Folder folder = super.list.get(position);
        UIHelper.setText(tv_name, folder.getName());
        UIHelper.setText(tv_type, folder.getPath());
        // Only this screen shows the check icon of the shared folder row; its image follows
        // folder.checked.
        iv_check.setVisibility(View.VISIBLE);
        iv_check.setImageResource(folder.checked
              ? R.drawable.list_icn_folder_check_checked
              : R.drawable.list_icn_folder_check_normal);

        return view;
      }
    };
    lvFolder.setAdapter(mAdapter);
    // A tap on the row's container flips checked on the Folder object itself and redraws. That
    // flag is the only selection state, and the scan thread reads it later.
    mAdapter.setOnInsideClickListener(R.id.rl_container, new BaseListAdapter.OnInsideClickListener() {
      @Override
      public void onClick(View parentV, View v, int position, Object values) {
        logger.d("onClick() called with: parentV = [" + parentV + "], v = [" + v + "], position = ["
              + position + "], values = [" + values + "]");
        Folder folder = mAdapter.getItem(position);
        folder.checked = !folder.checked;
        mAdapter.notifyDataSetChanged();
      }
    });
    // loadAllFolders is used here, while FolderList uses loadFolders.
    List<Folder> folders = DBMediaInterface.loadAllFolders(getActivity());
    mAdapter.setData(folders);

    tvScan.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tvScan.setText("正在搜索");
        // Disabling the button stops a second tap from starting another scan while this one runs.
        tvScan.setEnabled(false);
        countDownTimer.start();
        final Activity activity = getActivity();
        new Thread(new Runnable() {
          @Override
          public void run() {
            List<Folder> folderNeedScan = null;
            // Only folders with checked set are collected. Example: with three folders and only
            // the second checked, the list has one element; with none checked it is empty. If the
            // adapter holds no list, null is passed, as in DLNAMain's first scan.
            List<Folder> folders = mAdapter.getData();
            if (folders != null) {
              folderNeedScan = new ArrayList<>(folders.size());
              for (int i = 0; i < folders.size(); i++) {
                Folder folder = folders.get(i);
                if (folder.checked) {
                  folderNeedScan.add(folder);
                }
              }
            }
            // The filter checkbox state is passed as the scan's boolean option.
            FileScan.scanMediaAndSaveDB(activity, cbFilter.isChecked(), folderNeedScan);
            // The broadcast makes an open DLNAMain rebuild its pages from the rescanned database.
            DLNAMain.refreshMedia(activity);
            activity.finish();
          }
        }).start();
      }
    });
  }
}
