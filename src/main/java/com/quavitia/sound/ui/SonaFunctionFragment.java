/*
 * Shows the now-playing bar and the function buttons of the sound screen. It is shared as one
 * lazily created static instance. When its view exists it registers with SonaMainActivity as the
 * current fragment and wires its click handling. From onResume to onPause a self-reposting
 * runnable redraws the bar once a second from the static sound and state kept by SonaMainActivity.
 * broadcastMSG triggers the same redraw. Clicks either swap the activity to another fragment or
 * send player commands to the device at PoxyService.getDeviceIp(), then ask PlayService to refresh
 * the cached status.
 */
package com.quavitia.sound.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galneto.haiermofang.R;
import com.quavitia.service.PoxyService;
import com.quavitia.sound.service.PlayService;
import com.quavitia.splay.manager.SPlayPlayerManager;

public class SonaFunctionFragment extends Fragment implements View.OnClickListener, SonaMainActivity.BroadcastManager {
    /**
     * Created on the first getInstance call and never cleared in this class, so every caller gets
     * the same fragment.
     */
    private static SonaFunctionFragment sonaFunction;
    private TextView soundNameView, soundAuthorView;
    private ImageButton previousBtn, playBtn, nextBtn;
    /**
     * Mirrors the last rendered play state and decides whether the play button pauses or resumes.
     */
    private boolean isPlay = false;

    public static Fragment getInstance() {
        if (sonaFunction == null) {
            sonaFunction = new SonaFunctionFragment();
        }
        return sonaFunction;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sona_fragment_device_function, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((SonaMainActivity) getActivity()).setActivityFragment(this);
        // Lookups go through getActivity().findViewById, so they search the whole activity view
        // hierarchy rather than only this fragment's view.
        getActivity().findViewById(R.id.sona_function_btn1).setOnClickListener(this);
        getActivity().findViewById(R.id.sona_function_btn2).setOnClickListener(this);
        getActivity().findViewById(R.id.sona_function_btn5).setOnClickListener(this);
        getActivity().findViewById(R.id.sona_function_ximalaya).setOnClickListener(this);
        getActivity().findViewById(R.id.sona_function_xiami).setOnClickListener(this);
        getActivity().findViewById(R.id.sona_play_nav_view).setOnClickListener(this);

        soundNameView = (TextView) getActivity().findViewById(R.id.sona_play_nav_name);
        soundAuthorView = (TextView) getActivity().findViewById(R.id.sona_play_nav_author);
        previousBtn = (ImageButton) getActivity().findViewById(R.id.sona_play_nav_previous);
        playBtn = (ImageButton) getActivity().findViewById(R.id.sona_play_nav_play);
        nextBtn = (ImageButton) getActivity().findViewById(R.id.sona_play_nav_next);
        previousBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // A status refresh is requested only when nothing is cached yet; the redraw that follows
        // shows whatever is cached at this moment.
        initData();
        updataView();
    }

    private void initData() {
        if (SonaMainActivity.sound == null) {
            PlayService.updataSonaSoundStatus(getActivity());
        }
    }

    private void setNavStatus() {
        // With no cached sound nothing is touched, so the labels and icon keep their previous
        // values.
        if (SonaMainActivity.sound != null) {
            soundNameView.setText(SonaMainActivity.sound.getName());
            soundAuthorView.setText(SonaMainActivity.sound.getArtistname());
            // Only playing ("playing", SPlay's "play") and pausing ("pausing", SPlay's "pause")
            // change isPlay and the icon; any other action keeps the last values. state is read
            // whenever sound is non-null.
            if (SonaMainActivity.state.isPlaying()) {
                isPlay = true;
                playBtn.setImageResource(R.drawable.bar_pause);
            } else if (SonaMainActivity.state.getAction().equals("pausing")
                    || SonaMainActivity.state.getAction().equals("pause")) {
                isPlay = false;
                playBtn.setImageResource(R.drawable.bar_play);
            }
        }
    }

    Handler handler = new Handler();
    /**
     * Each run reposts itself 1000 ms later, so the bar refreshes once a second until the callback
     * is removed.
     */
    Runnable uiUpdataRunnable = new Runnable() {
        @Override
        public void run() {
            updataView();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onPause() {
        // Removing the pending callback ends the self-reposting loop; without it the redraws would
        // go on after the fragment is paused.
        handler.removeCallbacks(uiUpdataRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // One post starts the loop, and each run schedules the next.
        handler.post(uiUpdataRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sona_function_btn1:
                // This button is registered but does nothing.
                break;
            case R.id.sona_function_btn2:
                SonaMainActivity.getRunList();
                // The null check reads the static field right after getRunList returns, so a list
                // left from an earlier fetch also counts as success.
                if (SonaMainActivity.mRunlist == null) {
                    Toast.makeText(getContext(), "播放列表未获取成功,请重试!!!", Toast.LENGTH_SHORT).show();
                } else {
                    ((SonaMainActivity) getActivity()).replaceRunListFragment();
                }
                break;
            case R.id.sona_function_btn5:
                SonaMainActivity.getDeviceFavoriteList();
                if (SonaMainActivity.mDeviceFavoriteList == null) {
                    Toast.makeText(getContext(), "收藏列表未获取成功,请重试!!!", Toast.LENGTH_SHORT).show();
                } else {
                    ((SonaMainActivity) getActivity()).replaceLikeListFragment();
                }
                break;
            case R.id.sona_function_xiami:
                ((SonaMainActivity) getActivity()).replaceXiamiFragment();
                break;
            case R.id.sona_function_ximalaya:
                ((SonaMainActivity) getActivity()).replaceXimalayaFragment();
                break;
            case R.id.sona_play_nav_view:
                ((SonaMainActivity) getActivity()).replaceDeviceControlFragment();
                break;
            case R.id.sona_play_nav_previous:
                SPlayPlayerManager.previous(PoxyService.getDeviceIp());
                PlayService.updataSonaSoundStatus(getContext());
                break;
            case R.id.sona_play_nav_play:
                // The choice follows the last rendered state. If no playing or pausing state has
                // been seen yet, isPlay is still false, so a tap sends resume.
                if (isPlay) {
                    SPlayPlayerManager.pause(PoxyService.getDeviceIp());
                } else {
                    SPlayPlayerManager.resume(PoxyService.getDeviceIp());
                }
                // The refresh asks for the new status; the bar changes on the next redraw from the
                // timer or a broadcast.
                PlayService.updataSonaSoundStatus(getContext());
                break;
            case R.id.sona_play_nav_next:
                SPlayPlayerManager.next(PoxyService.getDeviceIp());
                PlayService.updataSonaSoundStatus(getContext());
                break;
        }
    }

    @Override
    public void broadcastMSG() {
        // The activity calls this as a BroadcastManager, and it redraws the same way as the timer.
        updataView();
    }

    public void updataView() {
        setNavStatus();
    }
}
