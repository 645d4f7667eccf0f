/*
 * Shows the active ELD malfunctions and data diagnostics as two sections. Each section has a row
 * of coloured code badges and a list of detail rows, red for malfunctions and gold for
 * diagnostics. onAttach requires the host activity to supply the click callbacks and the registry
 * lookup. onCreateView caches the views that showMalfunctions and showDiagnostics fill, so those
 * two must run only after the view exists. Each show call clears its section and rebuilds it,
 * hiding the headers when its list is empty. A detail row can offer a report-to-fleet-admin button
 * or show when the issue was reported, depending on a global feature toggle, this fragment's flag
 * and the host's registry.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.rules.ValueProvider;
import app.state.SessionState;
import text.HostErrorText;
import com.milafen.kmb.ClickActionListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import java.util.LinkedList;

import callbacks.MalfunctionActions;
import callbacks.MalfunctionRegistryProvider;

public class RptMalfunctionAndDataDiagnosticFrag extends BaseFragment {
    public TextView malfunctionMessage;
    public TextView dataDiagnosticMessage;

    public TextView malfHeaderTop;
    public TextView malfHeaderName;
    public LinearLayout malfunctionBadgeList;
    public LinearLayout malfunctionList;

    public TextView diagHeaderTop;
    public TextView diagHeaderName;
    public LinearLayout diagnosticBadgeList;
    public LinearLayout diagnosticList;

    public MalfunctionActions actionsListener;
    /**
     * This defaults to false, so the report button and the reported text stay hidden unless a
     * caller sets it before the rows are built.
     */
    public boolean reportToAdminEnabled = false;
    /**
     * The host activity, cast in onAttach, answers whether a related event already has a registry
     * entry.
     */
    public MalfunctionRegistryProvider registryProvider;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented the callback interface
        // If not, it throws an exception
        try {
            // The host is cast once at attach time, so a host that lacks the interface fails
            // immediately with a descriptive ClassCastException rather than later on a click.
            actionsListener = (MalfunctionActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(), " must implement RptMalfunctionAndDataDiagnosticFragActions"));
        }

        try {
            registryProvider = (MalfunctionRegistryProvider) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(), " must implement RptMalfunctionAndDataDiagnostic"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_rptmalfunctionanddatadiagnostic, container, false);

        // All section views are looked up once here, and the show methods write into these fields.
        this.malfunctionMessage = (TextView) v.findViewById(R.id.malfunction_message);
        this.dataDiagnosticMessage = (TextView) v.findViewById(R.id.data_diagnostic_message);

        this.malfHeaderTop = (TextView) v.findViewById(R.id.malf_header_top);
        this.malfHeaderName = (TextView) v.findViewById(R.id.malf_header_name);
        this.malfunctionBadgeList = (LinearLayout) v.findViewById(R.id.malfunction_badge_list);
        this.malfunctionList = (LinearLayout) v.findViewById(R.id.malfunction_list);

        this.diagHeaderTop = (TextView) v.findViewById(R.id.diag_header_top);
        this.diagHeaderName = (TextView) v.findViewById(R.id.diag_header_name);
        this.diagnosticBadgeList = (LinearLayout) v.findViewById(R.id.diagnostic_badge_list);
        this.diagnosticList = (LinearLayout) v.findViewById(R.id.diagnostic_list);

        return v;
    }

    /**
     * Each item adds one badge and one detail row, in list order. The related event is cast to
     * EmployeeLogEldEvent for the registry lookup and the click listener.
     */
    public final void showMalfunctions(LinkedList<ComplianceType> malfunctionsList) {

        // clear out any old data if we're displaying new data
        this.malfunctionBadgeList.removeAllViews();
        this.malfunctionList.removeAllViews();

        // With no malfunctions the headers are hidden. The badge and detail lists are already
        // empty from the clear above, so the section collapses.
        if (malfunctionsList.isEmpty()) {
            this.malfHeaderTop.setVisibility(View.GONE);
            this.malfHeaderName.setVisibility(View.GONE);
            return;
        }
        this.malfHeaderTop.setVisibility(View.VISIBLE);
        this.malfHeaderName.setVisibility(View.VISIBLE);

        // isFirst is true only for the first row, which lets createDisplayView drop the separator
        // above the top entry.
        boolean isFirst = true;
        for (ComplianceType item : malfunctionsList) {
            this.malfunctionBadgeList.addView(
                    createBadgeView(item.code, true)
            );
            this.malfunctionList.addView(
                    createDisplayView(item.code, item.typeCode, item, isFirst, true, (EmployeeLogEldEvent) item.relatedEvent)
            );
            isFirst = false;
        }
    }

    /**
     * This mirrors showMalfunctions for diagnostics, passing false so the badges are gold and the
     * diagnostic-only description rule in createDisplayView can apply.
     */
    public final void showDiagnostics(LinkedList<DataDiagnostic> diagnosticList) {
        this.diagnosticBadgeList.removeAllViews();
        this.diagnosticList.removeAllViews();

        if (diagnosticList.isEmpty()) {
            this.diagHeaderTop.setVisibility(View.GONE);
            this.diagHeaderName.setVisibility(View.GONE);
            return;
        }
        this.diagHeaderTop.setVisibility(View.VISIBLE);
        this.diagHeaderName.setVisibility(View.VISIBLE);

        boolean isFirst = true;
        for (DataDiagnostic item : diagnosticList) {
            this.diagnosticBadgeList.addView(
                    createBadgeView(item.code, false)
            );
            this.diagnosticList.addView(
                    createDisplayView(item.code, item.typeCode, item, isFirst, false, (EmployeeLogEldEvent) item.relatedEvent)
            );
            isFirst = false;
        }
    }

    /**
     * Each badge is inflated without a parent, because the caller adds it to a badge list
     * afterwards.
     */
    public final TextView createBadgeView(String code, boolean isMalfunction) {
        TextView badge = (TextView) this.getActivity()
                .getLayoutInflater()
                .inflate(R.layout.view_malfunction_diagonstic_badge, null);
        // we need to mess around with the padding since we set the background
        if (isMalfunction) {
            setBadgeBackground(R.drawable.rounded_corner_red, badge);
        } else {
            setBadgeBackground(R.drawable.rounded_corner_gold, badge);
        }
        badge.setText(code);
        return badge;
    }

    /**
     * The four paddings are read as left, top, right and bottom and then restored in the same
     * order after the background is set. Without this step the background drawable's own padding
     * could replace them.
     */
    public static void setBadgeBackground(int backgroundDrawableId, TextView badge) {
        int paddingStart = badge.getPaddingLeft();
        int paddingEnd = badge.getPaddingRight();
        int paddingTop = badge.getPaddingTop();
        int paddingBottom = badge.getPaddingBottom();
        badge.setBackgroundResource(backgroundDrawableId);
        badge.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * One detail row is built from the item's code, display name and description resource. The
     * related event is used only to look up or report the registry entry.
     */
    public final LinearLayout createDisplayView(String code, int typeCode, ValueProvider valueProvider, boolean isFirst, boolean isMalfunction, EmployeeLogEldEvent item) {
        // set up the view
        LinearLayout displayView = (LinearLayout) this.getActivity()
                .getLayoutInflater()
                .inflate(R.layout.view_malfunction_diagonstic_display, null);
        TextView badge = displayView.findViewById(R.id.display_code);

        if (isMalfunction) {
            setBadgeBackground(R.drawable.rounded_corner_red, badge);
        } else {
            setBadgeBackground(R.drawable.rounded_corner_gold, badge);
        }

        TextView name = displayView.findViewById(R.id.display_name);
        TextView description = displayView.findViewById(R.id.display_description);
        TextView reportedToFleetAdmin = displayView.findViewById(R.id.display_reported_to_fleet_admin);
        Button reportToFleetButton = displayView.findViewById(R.id.button_report_to_fleet_admin);

        // populate the view
        badge.setText(code);
        name.setText(valueProvider.getDisplayName());
        String descriptionString;
        // Only the unidentified-driving-records diagnostic takes a day count in its description.
        // For example, if the current user's status uses the extended period, 14 is passed;
        // otherwise 7 is passed.
        if (!isMalfunction && typeCode == DataDiagnostic.UNIDENTIFIED_DRIVING_RECORDS.typeCode) {
            // the description's format string takes the search period
            int searchPeriod = SessionState.getInstance().currentUser.getCurrentStatus().usesExtendedPeriod() ? 14 : 7;
            descriptionString = getString(valueProvider.getDescriptionResId(), searchPeriod);
        }
        else {
            descriptionString = getString(valueProvider.getDescriptionResId());
        }

        description.setText(descriptionString);

        // Reporting needs both the global feature toggle and this fragment's flag. If either is
        // off, both the button and the reported text are hidden.
        if(!SessionState.getInstance().getFeatureToggles().reportToFleetAdminEnabled || !this.reportToAdminEnabled) {
            reportToFleetButton.setVisibility(View.GONE);
            reportedToFleetAdmin.setVisibility(View.GONE);
        }
        else {
            EldMalfunctionRegistry registry = registryProvider.getMalfunctionRegistry(item);
            // No registry entry means the issue has not been reported yet, so only the button
            // shows. Its listener carries action 1, this fragment and the event.
            if(registry == null) {
                reportToFleetButton.setVisibility(View.VISIBLE);
                reportedToFleetAdmin.setVisibility(View.GONE);

                reportToFleetButton.setOnClickListener(new ClickActionListener(1, this, item));
            }
            else {
                reportToFleetButton.setVisibility(View.GONE);
                reportedToFleetAdmin.setVisibility(View.VISIBLE);
                // An existing entry replaces the button with text holding the date the motor
                // carrier was notified, formatted with reportDateFormat.
                String reportDate = DateFormats.reportDateFormat.format(registry.getMotorCarrierNotifiedDate());
                String reportedString = getString(R.string.malfunction_reported_to_fleet_admin, reportDate);
                reportedToFleetAdmin.setText(reportedString);
            }
        }


        // hide the divider, if appropriate
        if (isFirst) {
            displayView.findViewById(R.id.display_separator)
                    .setVisibility(View.GONE);
        }

        return displayView;
    }
}
