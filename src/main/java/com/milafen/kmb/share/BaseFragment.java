/*
 * Base for fragments hosted by an activity that implements BaseFragmentActions: the host is
 * captured on attach, data loading is handed to its refresh once the activity is created, and
 * navigation goes through it too. Date and time pickers are shown through the host, which is cast
 * to BaseActivity.
 */
package com.milafen.kmb.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milafen.kmb.fragments.DatePickerDialogFrag;
import com.milafen.kmbapi.controller.utility.DateFormats;

import actions.BaseFragmentActions;
import text.HostErrorText;

import java.util.Calendar;

public abstract class BaseFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;
	public BaseFragmentActions actions;

	/**
	 * Shows the picker as a non-cancelable dialog tagged "date", so a back press or an outside tap
	 * does not dismiss it.
	 */
	public final void showDatePicker(Button dateButton) {
		FragmentActivity activity = (BaseActivity) getActivity();
		DialogFragment fragment = new DatePickerDialogFrag(dateButton);
		fragment.setCancelable(false);
		fragment.show(activity.getSupportFragmentManager(), "date");
	}

    public final void showTimePicker(Button timeButton) {
        ((BaseActivity) getActivity()).showTimePicker(timeButton);
    }

    public final void updateDateButton(Button dateButton, Calendar date) {
		dateButton.setText(DateFormats.dateFormat.format(date.getTime()));
	}

	@Override
	public void onActivityCreated(Bundle b) {
		super.onActivityCreated(b);
		loadData();
	}

    public void loadData() {
        actions.refresh();
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement BaseFragmentActions fails here at attach time, with a
		// message naming the activity, not later on the first call through actions.
		try {
			actions = (BaseFragmentActions)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(), 
					" must implement BaseFragmentActions"));
		}
	}
	
	public final void navigateTo(Class<?> activityClass, Bundle bundle) {
		actions.navigateTo(activityClass, bundle);
	}
}
