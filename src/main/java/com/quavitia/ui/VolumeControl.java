/*
 * Shows a volume level as a short toast pinned to the top of the screen, with a seek bar set to
 * the given value.
 */
package com.quavitia.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import arn.lib.R;

public class VolumeControl {
    private SeekBar seekBar;
    private Context context;
    private Toast toast;

    public VolumeControl(Context context) {
        this.context = context;
    }

    public void show(int value) {
        // The toast and its view are built on the first call and reused, so later calls move the
        // same bar and re-show the same toast.
        if (toast == null) {
            toast = new Toast(context);
            LayoutInflater mInflater = LayoutInflater.from(context);
            View v = mInflater.inflate(R.layout.toast_volume, null);
            seekBar = (SeekBar) v.findViewById(R.id.playpage_voicebar);
            toast.setView(v);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        // seekBar stays null if the inflated layout has no bar with that id; the toast still
        // shows.
        if (seekBar != null) seekBar.setProgress(value);
        toast.show();
    }
}
