/*
 * On click, reads the seek bar's position and starts a SeekBarTask with that value, on a new
 * AsyncTasks bound to the admin screen.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.widget.SeekBar;

import com.milafen.kmbapi.controller.utility.AsyncTasks;

public final class SeekBarDialogListener implements DialogInterface.OnClickListener {

    public final Admin.AdminSeekBarHolder holder;

    public final SeekBar seekBar;

    public SeekBarDialogListener(Admin.AdminSeekBarHolder adminSeekBarHolder, SeekBar seekBar) {
        this.holder = adminSeekBarHolder;
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Admin.AdminSeekBarHolder adminSeekBarHolder = this.holder;
        // Progress is read at click time, not at construction, so the task gets wherever the bar
        // sits when the button is pressed.
        int progress = this.seekBar.getProgress();
        AsyncTasks asyncTasks = new AsyncTasks(adminSeekBarHolder.admin);
        asyncTasks.new SeekBarTask(progress).execute(new Void[0]);
    }
}
