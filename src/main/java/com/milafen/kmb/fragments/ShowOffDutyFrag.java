/*
 * Shows how long the off-duty state has lasted, with a close button. The fragment exposes
 * offDutyText so OffDutyTimeTask can write into it. The task computes hours and minutes since the
 * off-duty event on a background thread, then formats the text on the main thread while holding
 * the fragment weakly. If the activity is an OffDutyHost, the fragment calls it back once the
 * activity is created.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.eld.mandate.DutyCalcEngine;
import solretix.LogEvent;

import com.milafen.kmb.FragmentClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import callbacks.OffDutyHost;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Fragment to display OFF-DUTY timer and Close button
 *
 */
public class ShowOffDutyFrag extends BaseFragment {

    /**
     * This is null until onCreateView runs, so the task checks it before writing.
     */
    public TextView offDutyText;
    public OffDutyHost dutyListener;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onAttach runs first and leaves this unset when the host is not an OffDutyHost.
        if (this.dutyListener != null) {
            this.dutyListener.findOffDutyFragment();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.dutyListener = (OffDutyHost)activity;
        }
        catch (ClassCastException e) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_offduty, container, false);

        this.offDutyText = view.findViewById(R.id.tvOffDuty);
        ImageButton closeButton = view.findViewById(R.id.btnCloseOffDuty);
        // This is skipped when the layout lacks the button, and clicks go through
        // FragmentClickListener with this fragment.
        if (closeButton != null) {
            closeButton.setOnClickListener(new FragmentClickListener(this, 8));
        }

        return view;
    }

    /**
     * Fills hours, minutes and maxHours off the main thread for onPostExecute. They stay 0 if the
     * calculation throws or finds no valid off-duty event.
     */
    public static final class OffDutyTimeTask extends AsyncTask<Void, Void, Void> {
        //return hour, min of off-duty time
        public int hours = 0;
        public int minutes = 0; //no rounding

        /**
         * Filled from getValidityMillis() and compared directly with hours in onPostExecute.
         */
        public long maxHours = 0;

        /**
         * Held weakly so the task does not keep a destroyed fragment alive.
         */
        public final WeakReference<ShowOffDutyFrag> fragRef;

        public OffDutyTimeTask(ShowOffDutyFrag frag) {
            this.fragRef = new WeakReference<ShowOffDutyFrag>(frag);
        }

        @Override
        public final Void doInBackground(Void... voids) {
            try {
                DutyCalcEngine calcEngine = new DutyCalcEngine();
                maxHours = calcEngine.getCalcEngine().getValidityMillis();

                LogEvent offDutyState = calcEngine.getOffDutyBreakWindow();
                if (offDutyState != null && offDutyState.isValid) {
                    Calendar offDutyTime = Calendar.getInstance();
                    offDutyTime.setTime(offDutyState.timestamp);
                    long diffInMilliseconds = DateFormats.getCurrentTime().getTime() - offDutyTime.getTimeInMillis();
                    long seconds = (diffInMilliseconds / 1000);
                    // The cast binds to seconds before the division. For example, a difference of
                    // 5,430,000 ms gives 5430 s, so hours = 1 and minutes = (5430 - 3600) / 60 =
                    // 30.
                    hours = (int) seconds / 3600;
                    minutes = (int) (seconds - (hours * 3600)) / 60;

                }
            } catch (Exception e) {
                // ignore the error and don't calculate time
            }

            return null;
        }

        /**
         * Shows the OFF-DUTY time in hours and minutes,
         * or the maximum hours once they are exceeded.
         *
         */
        @Override
        public final void onPostExecute(Void unused) {
            if (this.fragRef.get() != null) {
                // The exact time is shown when hours is below maxHours, or equal to it with no
                // extra minutes. With maxHours 10, 10hr 0m shows exactly, while 10hr 5m or 11hr
                // shows the 10+ form.
                if (this.maxHours == 0 || this.hours != this.maxHours || minutes <= 0) {
                    if (this.hours <= this.maxHours) {
                        if (this.hours > 0) {
                            String dutyTime = "You have been Off-Duty for: " + this.hours + "hr " + minutes + "m";
                            TextView offDutyText = this.fragRef.get().offDutyText;
                            if (offDutyText != null) {
                                offDutyText.setText(dutyTime);
                            }
                            return;
                        }
                        if (minutes > 0) {
                            String dutyTime = "You have been Off-Duty for: " + minutes + "m ";
                            TextView offDutyText = this.fragRef.get().offDutyText;
                            if (offDutyText != null) {
                                offDutyText.setText(dutyTime);
                            }
                            return;
                        }
                        // Reached when both values are zero or negative, such as when the event
                        // timestamp is later than the current time.
                        TextView offDutyText = this.fragRef.get().offDutyText;
                        if (offDutyText != null) {
                            offDutyText.setText("You have been Off-Duty for: 0m ");
                        }
                        return;
                    }
                }
                // We are exceeding the threshold, just
                // display max + duty time
                String dutyTime = "You have been Off-Duty for: " + this.maxHours + "+ hrs ";
                // Reached when hours passes maxHours, or equals it with minutes left over.
                TextView offDutyText = this.fragRef.get().offDutyText;
                if (offDutyText != null) {
                    offDutyText.setText(dutyTime);
                }
            }
        }
    }


}
