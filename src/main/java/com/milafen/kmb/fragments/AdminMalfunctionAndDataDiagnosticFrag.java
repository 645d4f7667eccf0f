/*
 * Admin screen for ELD malfunctions and data diagnostics. onCreate makes a DiagnosticPresenter for
 * this fragment, and onCreateView fills two spinners with every ComplianceType and DataDiagnostic
 * value except NONE and wires the set and clear buttons. onResume calls showActiveItems, which
 * asks the presenter for the active malfunctions and diagnostics and lists them. Tapping a listed
 * item goes to ListController, which moves the matching spinner to it.
 */
package com.milafen.kmb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.milafen.kmb.DispatchClickListener;
import com.milafen.kmb.MultiActionClickListener;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.List;

import app.rules.ComplianceType;
import app.rules.DataDiagnostic;
import app.rules.ValueProvider;
import app.ui.listeners.MalfunctionItemClickListener;
import presenter.DiagnosticPresenter;

/**
 * Admin screen to set and clear ELD malfunctions and data diagnostics on the current log (for
 * testing the driver-facing reports): diagnosticSpinner picks a malfunction to set (DispatchClickListener
 * kind 3), dataDiagnosticSpinner a data diagnostic to clear (MultiActionClickListener kind 6). The
 * active ones are listed; tapping one selects it in its spinner.
 */
public class AdminMalfunctionAndDataDiagnosticFrag extends BaseFragment {
    /**
     * Created in onCreate, so it exists before onCreateView and onResume use it.
     */
    public DiagnosticPresenter presenter;
    /**
     * Built with the fragment; its methods read the spinner fields, which stay null until
     * onCreateView.
     */
    public final ListController controller = new ListController();
    /** The malfunctions (ComplianceType). */
    public Spinner diagnosticSpinner;
    /** The data diagnostics (DataDiagnostic). */
    public Spinner dataDiagnosticSpinner;
    public ListView activeList;
    public TextView activeLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DiagnosticPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_adminmalfunctionanddatadiagnostic, container, false);
        diagnosticSpinner = view.findViewById(R.id.spnAdminMalfunction);
        dataDiagnosticSpinner = view.findViewById(R.id.spnAdminDataDiagnostic);
        activeList = view.findViewById(R.id.listAdminActive);
        activeLabel = view.findViewById(R.id.lblAdminActive);

        // NONE is left out of both lists so it can never be picked; the rest keep their values()
        // order, which becomes the spinner order.
        List<ComplianceType> malfunctions = new ArrayList<>();
        for (ComplianceType type : ComplianceType.values()) {
            if (type != ComplianceType.NONE) {
                malfunctions.add(type);
            }
        }
        List<DataDiagnostic> diagnostics = new ArrayList<>();
        for (DataDiagnostic diagnostic : DataDiagnostic.values()) {
            if (diagnostic != DataDiagnostic.NONE) {
                diagnostics.add(diagnostic);
            }
        }
        diagnosticSpinner.setAdapter(new ValueAdapter<>(requireContext(), malfunctions));
        dataDiagnosticSpinner.setAdapter(new ValueAdapter<>(requireContext(), diagnostics));

        ((Button) view.findViewById(R.id.btnAdminSetMalfunction)).setOnClickListener(new DispatchClickListener(this, 3));
        ((Button) view.findViewById(R.id.btnAdminClearDataDiagnostic)).setOnClickListener(new MultiActionClickListener(this, 6));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the list reflects the presenter's current answer each time
        // the screen comes back.
        showActiveItems();
    }

    /** Lists the malfunctions, then the data diagnostics, active on the current log. */
    public void showActiveItems() {
        // Returns before onCreateView has set activeList, or when the fragment has no context; the
        // presenter is not asked then.
        if (activeList == null || getContext() == null) {
            return;
        }
        List<DiagnosticItem> items = new ArrayList<>();
        // Malfunctions come first and data diagnostics after, each in the order the presenter
        // returns them.
        for (ComplianceType malfunction : presenter.getActiveMalfunctions()) {
            items.add(new MalfunctionItem(malfunction));
        }
        for (DataDiagnostic diagnostic : presenter.getActiveDiagnostics()) {
            items.add(new MalfunctionEntry(diagnostic));
        }
        // With no active items the list is empty and the label shows admin_active_none instead.
        activeLabel.setText(items.isEmpty() ? R.string.admin_active_none : R.string.admin_active_label);
        // A new adapter replaces the old one on each call rather than updating it.
        activeList.setAdapter(new DiagnosticHolder(this, getContext(), items));
    }

    /** What tapping an active item does: it is selected in its spinner. */
    public final class ListController {
        public void showMalfunction(ComplianceType malfunction) {
            select(diagnosticSpinner, malfunction);
        }

        public void showDiagnostic(DataDiagnostic diagnostic) {
            select(dataDiagnosticSpinner, diagnostic);
        }

        /**
         * Scans in order, comparing with equals, and selects the first match. When nothing
         * matches, or the spinner is null, the selection stays as it was. For example,
         * ComplianceType.NONE is not in diagnosticSpinner, so showMalfunction(NONE) changes
         * nothing.
         */
        public void select(AdapterView<?> spinner, Object item) {
            if (spinner == null) {
                return;
            }
            for (int i = 0; i < spinner.getCount(); i++) {
                if (item.equals(spinner.getItemAtPosition(i))) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
    }

    /** Spinner of malfunctions or data diagnostics, shown by their display names. */
    public static final class ValueAdapter<T extends ValueProvider> extends ArrayAdapter<T> {
        /**
         * Uses the platform's simple spinner item and dropdown layouts, whose root is a TextView;
         * the casts in getView and getDropDownView depend on that.
         */
        public ValueAdapter(Context context, List<T> items) {
            super(context, android.R.layout.simple_spinner_item, items);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super fills the text from toString; it is then replaced with getDisplayName from
            // ValueProvider.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getItem(position).getDisplayName());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown rows get the same display name, so the closed spinner and its list
            // agree.
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setText(getItem(position).getDisplayName());
            return view;
        }
    }

    /** A row of the active list. */
    public abstract static class DiagnosticItem {
        public abstract String getText();

        @Override
        public String toString() {
            // ArrayAdapter fills simple_list_item_1 rows from toString, so this is how each active
            // row gets its text.
            return getText();
        }
    }

    /** An active malfunction. */
    public static final class MalfunctionItem extends DiagnosticItem {
        public final ComplianceType malfunction;

        public MalfunctionItem(ComplianceType malfunction) {
            this.malfunction = malfunction;
        }

        @Override
        public String getText() {
            // The text is the code, a spaced dash, then the display name; for example, code C and
            // name N give "C - N".
            return malfunction.code + " - " + malfunction.getDisplayName();
        }
    }

    /** An active data diagnostic. */
    public static final class MalfunctionEntry extends DiagnosticItem {
        public final DataDiagnostic diagnostic;

        public MalfunctionEntry(DataDiagnostic diagnostic) {
            this.diagnostic = diagnostic;
        }

        @Override
        public String getText() {
            // Same format as MalfunctionItem, so both kinds look alike in the list.
            return diagnostic.code + " - " + diagnostic.getDisplayName();
        }
    }

    /** The active list's rows; a tap goes through MalfunctionItemClickListener to controller. */
    public static final class DiagnosticHolder extends ArrayAdapter<DiagnosticItem> {
        public final AdminMalfunctionAndDataDiagnosticFrag outer;

        /**
         * Keeps the fragment in outer; the click listener set in getView receives this adapter,
         * not the fragment.
         */
        public DiagnosticHolder(AdminMalfunctionAndDataDiagnosticFrag outer, Context context, List<DiagnosticItem> items) {
            super(context, android.R.layout.simple_list_item_1, items);
            this.outer = outer;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a new listener is set on each bind to point it at the item now
            // at this position.
            View row = super.getView(position, convertView, parent);
            row.setOnClickListener(new MalfunctionItemClickListener(this, getItem(position)));
            return row;
        }
    }
}
