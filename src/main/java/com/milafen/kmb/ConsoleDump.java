/*
 * Activity that collects a start and end date-time from its fragment, validates the range, and
 * writes a log dump for it in the background. The date and time picker callbacks merge the picked
 * part into the fragment's startDate or endDate and keep the other part. validateAndDump checks
 * the range and starts DumpSaveTask, which calls DumpPresenter.dumpLogs in doInBackground off the
 * main thread. On success, onDialogResult moves to UploadDiagnostics.
 */
package com.milafen.kmb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import callbacks.DumpCompletionCallbacks;
import callbacks.DumpFormCallbacks;
import com.milafen.kmb.fragments.ConsoleDumpFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbui.R;
import app.eld.mandate.DumpPresenter;
import app.timesync.DeviceTimeKeeper;

import java.util.Calendar;

public class ConsoleDump extends BaseActivity implements DumpFormCallbacks, DumpCompletionCallbacks {
	public final static int DEFAULT_VALUE = 0;
	public ConsoleDumpFrag contentFragment;
	
	/**
	 * Cleared at the start of each validateAndDump; an empty value means the range passed every
	 * check.
	 */
	public String errorMessage;

    public ConsoleDump() {
    	errorMessage = "";
    }
    
    @Override
	public final void initController(){
		// DumpSaveTask casts the controller back to DumpPresenter, so this type must not change.
		controller = new DumpPresenter();
	}
    
    @Override
    public final void findContentFragment() {
    	super.findContentFragment();

    	contentFragment = (ConsoleDumpFrag) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }
    
    @Override
    public final void initContent(Bundle savedInstanceState) {
    	prepareContentView();
    	
    	loadContentFragment(new ConsoleDumpFrag(), false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.consoledump);

        this.taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
        this.taskHolder.loadDataTask.execute();
    }
    
    @Override
    public final void onDateSelected(Button btnDate, Calendar date)
    {
        // Copies hour and minute from the stored start or end value into the picked day, so the
        // time is kept. For example, stored 14:30 with 3 May picked gives 3 May 14:30.
        Calendar time = Calendar.getInstance();

        // The start-date button targets startDate, and any other button targets endDate.
        if ( btnDate.getId() == R.id.btnConsoleDumpStartDate )
        {
        	time.setTime(this.contentFragment.startDate);
        }
        else
        {
        	time.setTime(this.contentFragment.endDate);
        }
        date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));

        if ( btnDate.getId() == R.id.btnConsoleDumpStartDate )
        {
        	this.contentFragment.startDate = date.getTime();
            this.contentFragment.refreshLabels();
        }
        else
        {
            this.contentFragment.endDate = date.getTime();
            this.contentFragment.refreshLabels();
        }
    }

    @Override
    public final void onTimeSelected(Button btnTime, Calendar time)
    {
        // Starts from the stored start or end value and overwrites only its hour and minute, so
        // the day, seconds and milliseconds stay as stored.
        Calendar date = Calendar.getInstance();

        if ( btnTime.getId() == R.id.btnConsoleDumpStartTime )
        {
            date.setTime(this.contentFragment.startDate);
        }
        else
        {
            date.setTime(this.contentFragment.endDate);
        }
        date.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, time.get(Calendar.MINUTE));

        if ( btnTime.getId() == R.id.btnConsoleDumpStartTime ) 
        {
        	this.contentFragment.startDate = date.getTime();
            this.contentFragment.refreshLabels();
        }
        else
        {
            this.contentFragment.endDate = date.getTime();
            this.contentFragment.refreshLabels();
        }
    }

    @Override
    public final void validateAndDump() {
        // Validates the selected range before dumping
        errorMessage = "";
        // Checks run in order and only the first failure is kept. Equal start and end fail, an end
        // after the device clock fails, and a span above 86,400,000 ms fails. For example, 08:00
        // to 08:00 next day passes, but 08:01 next day fails.
        if (contentFragment.startDate.compareTo(contentFragment.endDate) >= 0) {
            errorMessage = getResources().getString(R.string.msg_startmustbeless);
        } else if (contentFragment.endDate.getTime()-((DeviceTimeKeeper)DeviceTimeKeeper.getInstance()).currentDate().getTime() > 0) {
            errorMessage = getResources().getString(R.string.msg_endcantbeinfuture);
        } else if (contentFragment.endDate.getTime() - contentFragment.startDate.getTime() > 24 * 60 * 60 * 1000) {
            errorMessage = getResources().getString(R.string.msg_max24hours);
        }
        // An empty message starts the dump; otherwise the first failure is shown.
        if (TextUtils.isEmpty(errorMessage)) {
            DumpSaveTask saveTask = new DumpSaveTask();
            saveTask.execute();
        } else if (!TextUtils.isEmpty(errorMessage)) {
            showMessageDialog(this, errorMessage);
        }
    }
    
    @Override
    public final void onDialogResult(boolean showErrorsDump) {
        finish();
        launchActivity(UploadDiagnostics.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Reads the fragment's dates when doInBackground runs, not when the task is created.
     */
    public final class DumpSaveTask extends AsyncTask<Void, Integer, Boolean> {
    	public ProgressDialog progressDialog;
        @Override
        public final void onPreExecute() {
            // Orientation stays locked while the progress dialog is up; onPostExecute resets it to
            // SCREEN_ORIENTATION_USER.
            lockScreenOrientation();
            progressDialog = showProgressDialog(getString(R.string.msgsaving));
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            // rc starts false, so any Throwable is logged and reported as failure.
            Boolean rc = false;
            try {
                rc = ((DumpPresenter)getController()).dumpLogs(contentFragment.startDate, contentFragment.endDate);
            } catch (Throwable t) {
                ErrorLogger.log(null, t);
            }
            return rc;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            dismissProgressDialog(ConsoleDump.this, DumpSaveTask.class, progressDialog);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            // The null check comes before unboxing; only true leads on to UploadDiagnostics.
            if ( result != null && result ) {
                showToast(getString(R.string.msgsuccessfullycompleted));
                onDialogResult(result);
            } else {
                showToast(getString(R.string.msgerrorsoccured));
            }
        }
    }
    
    @Override
    public final void onConfirm() {
    	// A confirmation takes the same exit as a successful dump.
    	this.onDialogResult(false);
    }
}
