/*
 * Holds a log download range as text on two date buttons. Both buttons start with today's date,
 * and each opens a date picker for itself. getStartDate and getEndDate parse the button text back
 * into dates. The download button's handler reaches the host through actions.startDownload, and
 * showResult writes the outcome into resultText.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.milafen.kmb.ClickDispatcher2;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbui.R;

import java.text.ParseException;
import java.util.Date;

/** A date range (from, to) and the button that downloads the driver's logs of those days. */
public class DownloadLogsFrag extends BaseFragment {

    /** The host runs the download. */
    public interface DownloadActions {
        void startDownload();
    }

    /** The download button's handler. */
    public final class DownloadHandler {
        public void HandleDownloadClick(View view) {
            // Reads the outer fragment's actions at click time, so it uses the host bound by the
            // latest attach.
            actions.startDownload();
        }
    }

    public DownloadActions actions;
    public final DownloadHandler downloadHandler = new DownloadHandler();
    public Button startDateButton;
    public Button endDateButton;
    public TextView resultText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An unchecked cast, so a host that does not implement DownloadActions throws
        // ClassCastException on attach.
        actions = (DownloadActions) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_downloadlogs, container, false);
        startDateButton = root.findViewById(R.id.btnDownloadStartDate);
        endDateButton = root.findViewById(R.id.btnDownloadEndDate);
        resultText = root.findViewById(R.id.txtDownloadResult);
        // Formatted here and later parsed with the same dateFormat, so each label converts back to
        // a Date.
        String today = DateFormats.dateFormat.format(DateFormats.now());
        startDateButton.setText(today);
        endDateButton.setText(today);
        startDateButton.setOnClickListener(v -> showDatePicker(startDateButton));
        endDateButton.setOnClickListener(v -> showDatePicker(endDateButton));
        root.findViewById(R.id.btnDownloadLogs).setOnClickListener(new ClickDispatcher2(this, 2));
        return root;
    }

    public Date getStartDate() {
        return parse(startDateButton.getText().toString());
    }

    public Date getEndDate() {
        return parse(endDateButton.getText().toString());
    }

    /**
     * Text that dateFormat cannot parse yields null instead of an exception, so callers of
     * getStartDate and getEndDate must handle null.
     */
    private static Date parse(String text) {
        try {
            return DateFormats.dateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public void showResult(String message) {
        resultText.setText(message);
    }
}
