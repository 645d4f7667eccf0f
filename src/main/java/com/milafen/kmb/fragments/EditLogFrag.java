/*
 * Lists a log's duty status changes and starts the event editor activity for one of them, then
 * tells the host when the edit was saved. The host activity must implement EditLogFragActions,
 * which onAttach checks. The host builds an EditLogAdapter, an inner class tied to this fragment,
 * and gives it to eventList while viewCreated is true. Each row's click handler gets an
 * EditLogEntryHolder or EditLogFragHolder carrying this fragment. editEvent starts EldEventEdit
 * under REQUEST_CODE, and onActivityResult calls listener.onFragmentDone only for that code with
 * RESULT_OK. editMode and isEditDeferralMode are read when a row is drawn or an edit starts, so
 * set them before either happens.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.List;

import app.ui.listeners.EditLogEventClickListener;
import events.DriverProvision;
import interfaces.EditLogFragActions;
import text.HostErrorText;

import com.milafen.kmb.EldEventEdit;
import com.milafen.kmb.ViewClickDispatcher;
import com.milafen.kmb.ViewClickDispatcher2;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

/**
 * The duty status changes of one log, each opening the event editor. The host (ViewLog) fills
 * the list through {@link EditLogAdapter} once {@link #viewCreated} is set.
 */
public class EditLogFrag extends BaseFragment {
    /**
     * Marks the editor's result in onActivityResult; results arriving with any other request code
     * are ignored.
     */
    public static final int REQUEST_CODE = 105;
    public static final int DEFAULT_STATE = 0;

    /**
     * Host activity, set in onAttach; the cast fails there if the activity does not implement
     * EditLogFragActions.
     */
    public EditLogFragActions listener;
    public ListView eventList;
    public Button editButton;
    /**
     * True from onCreateView until onDestroyView, so a host can tell whether eventList and
     * editButton point at live views.
     */
    public boolean viewCreated;
    public boolean isExempt;
    public boolean isEditDeferralMode;
    /**
     * Copied into each EditLogEntryHolder when a row is drawn, so a change only reaches rows drawn
     * after it.
     */
    public int editMode = DEFAULT_STATE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failing cast is rethrown with a message naming the activity, so a wrong host fails
            // at attach time rather than later when the listener is used.
            listener = (EditLogFragActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement EditLogFragActions"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_editlog, container, false);
        eventList = root.findViewById(R.id.lvEditLogEvents);
        editButton = root.findViewById(R.id.btnEditLog);
        viewCreated = true;
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the views go away, because eventList and editButton still refer to the
        // destroyed layout.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved edit from this fragment's own request notifies the host; a cancelled editor
        // changes nothing.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            listener.onFragmentDone();
        }
    }

    /** Opens the event editor for one event; key -1 means a new event at the given time. */
    public void editEvent(int eventType, Date eventTimestamp, long eventKey, int mode) {
        Intent intent = new Intent(getActivity(), EldEventEdit.class);
        intent.putExtra("eventType", eventType);
        // A null time is sent as -1, because a long extra cannot be null.
        intent.putExtra("eventTimestamp", eventTimestamp == null ? -1L : eventTimestamp.getTime());
        intent.putExtra("eldEventKey", eventKey);
        intent.putExtra("editMode", mode);
        // The deferral flag comes from the fragment at call time, not from the caller.
        intent.putExtra("editDeferralMode", isEditDeferralMode);
        // Started for a result, so that onActivityResult can tell the host when the edit was
        // saved.
        startActivityForResult(intent, REQUEST_CODE);
    }

    /** What a row click needs: the fragment and the edit mode at bind time. */
    public static final class EditLogEntryHolder {
        public final EditLogFrag outer;
        public final Fragment fragment;
        public final int editMode;

        public EditLogEntryHolder(EditLogFrag outer, int editMode) {
            this.outer = outer;
            // outer and fragment hold the same object, the first typed as EditLogFrag and the
            // second as a plain Fragment.
            this.fragment = outer;
            this.editMode = editMode;
        }
    }

    /** The fragment a row click on the active personal conveyance event reports to. */
    public static final class EditLogFragHolder {
        public final Fragment outer;

        public EditLogFragHolder(Fragment outer) {
            this.outer = outer;
        }
    }

    /** One row per duty status change, with its driver provision. */
    public class EditLogAdapter extends ArrayAdapter<Pair<EmployeeLogEldEvent, DriverProvision>> {
        /**
         * Also passed to the super constructor, but getView inflates new rows from it itself.
         */
        private final int rowLayout;
        private final boolean editingNotAllowed;
        private final boolean exempt;

        public EditLogAdapter(Context context, int rowLayout, List<Pair<EmployeeLogEldEvent, DriverProvision>> pairs,
                boolean editingNotAllowed, boolean exempt) {
            super(context, rowLayout, pairs);
            this.rowLayout = rowLayout;
            this.editingNotAllowed = editingNotAllowed;
            this.exempt = exempt;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one; the text and the click handler are
            // both reset below, so nothing from the row's earlier item remains.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
            Pair<EmployeeLogEldEvent, DriverProvision> pair = getItem(position);
            EmployeeLogEldEvent event = pair.first;
            // Example: an event whose provision is PersonalConveyance shows its formatted time,
            // two spaces, the code description and " (PersonalConveyance)"; with provision None or
            // null the bracket is left out.
            String text = DateFormats.timeFormat.format(event.getEventDateTime()) + "  "
                    + EmployeeLogEldEvent.getEventCodeDescription(event.getEventType(), event.getEventCode());
            if (pair.second != null && pair.second != DriverProvision.None) {
                text += " (" + pair.second.name() + ")";
            }
            ((TextView) row.findViewById(android.R.id.text1)).setText(text);

            // The branches are checked in order, so an exempt log keeps its rows clickable through
            // ViewClickDispatcher even when editing is not allowed.
            if (exempt) {
                row.setOnClickListener(new ViewClickDispatcher(new EditLogEntryHolder(EditLogFrag.this, editMode), 4));
            } else if (editingNotAllowed) {
                // Clearing the listener matters on a recycled row, which may still carry the
                // handler of an earlier item.
                row.setOnClickListener(null);
            } else if (pair.second == DriverProvision.PersonalConveyance && position == getCount() - 1) {
                // The last personal conveyance change is still running and cannot be edited.
                row.setOnClickListener(new ViewClickDispatcher2(new EditLogFragHolder(EditLogFrag.this), 4));
            } else {
                // Every other row gets a listener holding the event itself and the edit mode read
                // at this moment.
                row.setOnClickListener(new EditLogEventClickListener(new EditLogEntryHolder(EditLogFrag.this, editMode), event));
            }
            return row;
        }
    }
}
