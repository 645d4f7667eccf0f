package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayDeque;

/**
 * The application trouble report: the last lines of the app's error log (kmberrlog.txt in the
 * files folder, the file the diagnostics upload sends), newest last.
 */
public class RptTroubleApplicationFrag extends BaseFragment {
    public static final int MAX_LINES = 200;

    public TextView logText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_rpttroubleapplication, container, false);
        this.logText = view.findViewById(R.id.txtRptTroubleApplicationLog);
        this.logText.setText(readErrorLog(new File(requireContext().getFilesDir(), "kmberrlog.txt")));
        return view;
    }

    /** The file's last MAX_LINES lines; an empty text when the file is missing or unreadable. */
    public static String readErrorLog(File errorLog) {
        ArrayDeque<String> lines = new ArrayDeque<>();
        if (errorLog.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(errorLog))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.addLast(line);
                    if (lines.size() > MAX_LINES) {
                        lines.removeFirst();
                    }
                }
            } catch (Exception e) {
                logging.Logger.log("UnhandledCatch", e.getMessage());
            }
        }
        return String.join("\n", lines);
    }
}
