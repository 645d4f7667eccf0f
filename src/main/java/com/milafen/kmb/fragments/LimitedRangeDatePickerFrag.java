package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.milafen.kmb.ClickDispatcher2;
import com.milafen.kmb.MultiActionClickListener2;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picks one day between the dates given in the arguments EXTRA_MIN_DATE and EXTRA_MAX_DATE
 * (newest last); the previous and next buttons step through them and have the host reload.
 */
public class LimitedRangeDatePickerFrag extends BaseFragment {

    /** The host that reloads for the day chosen with the previous button. */
    public interface OnDateSelectedListener {
    }

    /** The host that reloads for the day chosen with the next button. */
    public interface RptDOTProvider {
    }

    /** A host that follows the chosen day. */
    public interface DateRangeListener extends OnDateSelectedListener, RptDOTProvider {
    }

    public DateRangeListener listener;
    /** The same host, as the next button's listener reads it. */
    public RptDOTProvider callback;
    public Spinner dateSpinner;
    public Spinner spinner;
    public final List<Date> dates = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_limitedrangedatepicker, container, false);
        dateSpinner = root.findViewById(R.id.spnDateRange);
        spinner = dateSpinner;
        callback = listener;

        dates.clear();
        Bundle args = getArguments();
        Date min = args != null ? (Date) args.getSerializable("EXTRA_MIN_DATE") : null;
        Date max = args != null ? (Date) args.getSerializable("EXTRA_MAX_DATE") : null;
        if (max == null) {
            max = new Date();
        }
        if (min == null) {
            min = max;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(min);
        List<String> labels = new ArrayList<>();
        while (!day.getTime().after(max)) {
            dates.add(day.getTime());
            labels.add(DateFormats.shortDateFormat.format(day.getTime()));
            day.add(Calendar.DATE, 1);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(adapter);
        // The newest day is shown first.
        dateSpinner.setSelection(dates.size() - 1);

        root.findViewById(R.id.btnPreviousDate).setOnClickListener(new ClickDispatcher2(this, 4));
        root.findViewById(R.id.btnNextDate).setOnClickListener(new MultiActionClickListener2(this, 5));
        return root;
    }

    /** The host may set its listener after the view was made (a restored screen). */
    @Override
    public final void onResume() {
        super.onResume();
        callback = listener;
    }
}
