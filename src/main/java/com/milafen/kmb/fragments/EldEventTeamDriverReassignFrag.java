/*
 * Holds the views of the form that reassigns a period to a co-driver: the host fills in the period
 * and the driver name and reads the reason back. Every setter and getter uses views found in
 * onCreateView, so call them only after the view exists.
 */
package com.milafen.kmb.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbui.R;

/** The reassignment form: the period, the co-driver it goes to, the reason and the button. */
public class EldEventTeamDriverReassignFrag extends BaseFragment {
    public TextView periodText;
    public TextView driverText;
    public EditText commentInput;
    public Button reassignButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_eldeventteamdriverreassign, container, false);
        periodText = root.findViewById(R.id.lblReassignPeriod);
        driverText = root.findViewById(R.id.lblReassignDriver);
        commentInput = root.findViewById(R.id.txtReassignComment);
        reassignButton = root.findViewById(R.id.btnReassign);
        return root;
    }

    public void setPeriod(String start, String end) {
        // Both times go into the lbl_reassign_period string as its format arguments, exactly as
        // given.
        periodText.setText(getString(R.string.lbl_reassign_period, start, end));
    }

    /** The co-driver's name; empty once the reassignment is over. */
    public void setDriverName(String name) {
        // An empty name clears the label and disables the button, so no reassignment can start
        // without a co-driver.
        driverText.setText(name.isEmpty() ? "" : getString(R.string.lbl_reassign_codriver, name));
        reassignButton.setEnabled(!name.isEmpty());
    }

    public String getComment() {
        // Trimmed, so a reason made only of spaces comes back empty.
        return commentInput.getText().toString().trim();
    }
}
