/*
 * Backs an expandable list that shows one group per event and, under each group, a single review
 * panel where a missing location, unit number, trailer or shipment detail can be typed in. The
 * constructor indexes the events by primary key into three structures built in list order: string
 * keys that fix group positions, events looked up by those keys, and one EditEntry per event for
 * typed values. Each child bind refills a possibly recycled ViewHolder, writes a read-only
 * summary, shows only the fields the event lacks, and attaches EventTextWatcher instances that
 * copy every edit into that event's EditEntry. Typed text therefore survives scrolling and view
 * recycling. On each bind, new save and populate listeners are created that carry the group
 * position.
 */
package com.milafen.kmb.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import events.EventStatus;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbui.R;

import app.state.SessionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class UnidentifiedEventsAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public final List<EmployeeLogEldEvent> events;
    /**
     * Primary keys as strings, in the order of the given list; an index into this list is a group
     * position. A duplicate primary key adds a second position that resolves to the same event.
     */
    public final ArrayList<String> keys = new ArrayList<>();
    /**
     * Events looked up by their string key; with a duplicate primary key the later event replaces
     * the earlier one.
     */
    public final HashMap<String, EmployeeLogEldEvent> eventsByKey = new HashMap<>();
    /**
     * Typed values per event, keyed by the Long primary key rather than by the string form used in
     * keys and eventsByKey. Entries exist only for events present when the adapter was built.
     */
    public final HashMap<Long, EditEntry> editsByKey = new HashMap<>();
    /**
     * Primary key of the event whose child view was bound most recently, which is not necessarily
     * the panel the user is typing into.
     */
    public Long selectedEventKey;

    /**
     * What the user typed for one event. Each field stays null until its watcher first fires, and
     * setText with null shows an empty field.
     */
    public final class EditEntry {
        public String location;
        public String unitNumber;
        public String trailerInfo;
        public String shipmentInfo;
    }

    /**
     * Caches the panel's views plus the watcher currently attached to each edit field, so the next
     * bind can detach that watcher before reusing the view for another event.
     */
    public static final class ViewHolder {
        public EditText locationEdit;
        public EditText shipmentInfoEdit;
        public LinearLayout shipmentInfoLayout;
        public EditText trailerInfoEdit;
        public LinearLayout trailerInfoLayout;
        public EditText unitNumberEdit;
        public LinearLayout unitNumberLayout;
        public TextView readOnlyText;
        public LinearLayout locationLayout;
        public TextView locationRequired;
        public Button saveButton;
        public Button populateButton;
        public EventTextWatcher locationWatcher;
        public EventTextWatcher unitNumberWatcher;
        public EventTextWatcher trailerInfoWatcher;
        public EventTextWatcher shipmentInfoWatcher;
    }

    /**
     * Walks the list once. For events with primary keys 5 and 9, keys becomes ["5", "9"],
     * eventsByKey maps "5" and "9", and editsByKey gets an empty entry for 5L and 9L. A duplicate
     * key swaps in a fresh, empty entry.
     */
    public UnidentifiedEventsAdapter(Context context, List<EmployeeLogEldEvent> events) {
        this.context = context;
        this.events = events;

        Iterator<EmployeeLogEldEvent> it = events.iterator();
        while (it.hasNext()) {
            EmployeeLogEldEvent event = it.next();
            String key = Long.toString(event.getPrimaryKey());
            keys.add(key);
            eventsByKey.put(key, event);

            editsByKey.put(event.getPrimaryKey(), new EditEntry());
        }
    }

    /**
     * Every group has exactly one child, so childPosition is ignored and the group's event is
     * returned through its string key.
     */
    public Object getChild(int groupPosition, int childPosititon) {
        return this.eventsByKey.get(this.keys.get(groupPosition));
    }

    /**
     * Only child position 0 exists, because getChildrenCount returns 1.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    public Object getGroup(int groupPosition) {
        return this.keys.get(groupPosition);
    }

    /**
     * Counts the keys built in the constructor, so the group count does not follow later changes
     * to the events list.
     */
    public int getGroupCount() {
        return this.keys.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are plain positions, which would shift if groups were reordered, so they are reported as
     * not stable.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Rebinds the whole panel on every call, because convertView may have last shown another
     * event. For each field, the error, watcher, visibility, hint and text are reset here.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        EmployeeLogEldEvent event = (EmployeeLogEldEvent)getChild(groupPosition, childPosition);
        // Set before any setText below. Watchers from earlier binds are removed from a recycled
        // view before its text is set, so they never write this event's text into another
        // event's entry.
        selectedEventKey = event.getPrimaryKey();

        UnidentifiedEventsAdapter.ViewHolder viewHolder;
        // A new row is inflated without a parent, and its views are looked up once and kept in the
        // tag for later binds.
        if (convertView == null) {
            convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_unidentifiedeldevents_review, null);
            viewHolder = new UnidentifiedEventsAdapter.ViewHolder();
            viewHolder.readOnlyText = (TextView) convertView.findViewById(R.id.lblEventsReadOnly);
            viewHolder.locationLayout = (LinearLayout)convertView.findViewById(R.id.llLocation);
            viewHolder.locationEdit = (EditText) convertView.findViewById(R.id.editLocation);
            viewHolder.locationRequired = (TextView) convertView.findViewById(R.id.reqLocation);
            viewHolder.unitNumberLayout = (LinearLayout)convertView.findViewById(R.id.llUnitNumber);
            viewHolder.unitNumberEdit = (EditText) convertView.findViewById(R.id.editUnitNumber);
            viewHolder.trailerInfoLayout = (LinearLayout)convertView.findViewById(R.id.llTrailerInfo);
            viewHolder.trailerInfoEdit = (EditText) convertView.findViewById(R.id.editTrailerInfo);
            viewHolder.shipmentInfoLayout = (LinearLayout)convertView.findViewById(R.id.llShipmentInfo);
            viewHolder.shipmentInfoEdit = (EditText) convertView.findViewById(R.id.editShipmentInfo);
            viewHolder.saveButton = (Button) convertView.findViewById(R.id.btnSave);
            viewHolder.populateButton = (Button) convertView.findViewById(R.id.btnPopulate);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (UnidentifiedEventsAdapter.ViewHolder)convertView.getTag();
        }

        // The summary reads type, description, then company id only when it is non-empty. An event
        // with company id "", unit number "12" and null trailer and shipment values gives three
        // lines ending in "12".
        StringBuilder builder = new StringBuilder();
        builder.append(event.getEventType().toString());
        builder.append("\n" + event.getEventDescription(false));

        // Unit, trailer and shipment values are appended whenever non-null, so an empty value
        // adds a blank line.
        if (event.getCompanyId() != null && event.getCompanyId().length() > 0) {
            builder.append("\n" + event.getCompanyId());
        }
        if (event.getUnitNumber() != null) {
            builder.append("\n" + event.getUnitNumber());
        }
        if (event.getTrailerNumber() != null) {
            builder.append("\n" + event.getTrailerNumber());
        }
        if (event.getShipmentInfo() != null) {
            builder.append("\n" + event.getShipmentInfo());
        }

        viewHolder.readOnlyText.setText(builder.toString());
        // Clears an error left on this recycled field by an earlier bind, so it does not show
        // against this event.
        viewHolder.locationEdit.setError(null);
        viewHolder.locationEdit.removeTextChangedListener(viewHolder.locationWatcher);

        // Location is editable only when the event needs a manually entered location and no
        // change is requested on it.
        boolean allowLocationEdit = event.isRequiresManualLocation();

        if (event.getEventRecordStatus() == EventStatus.InactiveChangeRequested) {
            allowLocationEdit = false;
        }

        if (allowLocationEdit)
        {
            viewHolder.locationLayout.setVisibility(View.VISIBLE);
            viewHolder.locationEdit.setVisibility(View.VISIBLE);

            viewHolder.locationEdit.setHint(SessionState.getResources().getString(R.string.unidentified_events_review_required_field, "Location"));
            // The stored text is set before the new watcher is attached, so restoring it does not
            // trigger a write back into the entry.
            viewHolder.locationEdit.setText(editsByKey.get(event.getPrimaryKey()).location);
            viewHolder.locationWatcher = new EventTextWatcher(viewHolder.locationEdit, event.getPrimaryKey());
            viewHolder.locationEdit.addTextChangedListener(viewHolder.locationWatcher);
            viewHolder.locationRequired.setVisibility(View.VISIBLE);
        }
        else
        {
            // Only the outer layout is hidden. When a later bind shows it again, the edit field
            // itself is set visible explicitly.
            viewHolder.locationLayout.setVisibility(View.GONE);
        }

        viewHolder.unitNumberEdit.setError(null);
        viewHolder.unitNumberEdit.removeTextChangedListener(viewHolder.unitNumberWatcher);
        // The unit number is editable only when the event has none, whether null or empty. The
        // trailer and shipment blocks below follow the same pattern with their own entry fields.
        if (TextUtils.isEmpty(event.getUnitNumber())) {
            viewHolder.unitNumberLayout.setVisibility(View.VISIBLE);
            viewHolder.unitNumberEdit.setVisibility(View.VISIBLE);

            viewHolder.unitNumberEdit.setHint(SessionState.getString(R.string.unitnumber_hint));
            viewHolder.unitNumberEdit.setText(editsByKey.get(event.getPrimaryKey()).unitNumber);
            viewHolder.unitNumberWatcher = new EventTextWatcher(viewHolder.unitNumberEdit, event.getPrimaryKey());
            viewHolder.unitNumberEdit.addTextChangedListener(viewHolder.unitNumberWatcher);
        }
        else {
            viewHolder.unitNumberLayout.setVisibility(View.GONE);
        }

        viewHolder.trailerInfoEdit.setError(null);
        viewHolder.trailerInfoEdit.removeTextChangedListener(viewHolder.trailerInfoWatcher);
        if (TextUtils.isEmpty(event.getTrailerNumber())) {
            viewHolder.trailerInfoLayout.setVisibility(View.VISIBLE);
            viewHolder.trailerInfoEdit.setVisibility(View.VISIBLE);

            viewHolder.trailerInfoEdit.setHint(SessionState.getString(R.string.trailerinfo_hint));
            viewHolder.trailerInfoEdit.setText(editsByKey.get(event.getPrimaryKey()).trailerInfo);
            viewHolder.trailerInfoWatcher = new EventTextWatcher(viewHolder.trailerInfoEdit, event.getPrimaryKey());
            viewHolder.trailerInfoEdit.addTextChangedListener(viewHolder.trailerInfoWatcher);
        }
        else {
            viewHolder.trailerInfoLayout.setVisibility(View.GONE);
        }

        viewHolder.shipmentInfoEdit.setError(null);
        viewHolder.shipmentInfoEdit.removeTextChangedListener(viewHolder.shipmentInfoWatcher);
        if (TextUtils.isEmpty(event.getShipmentInfo())) {
            viewHolder.shipmentInfoLayout.setVisibility(View.VISIBLE);
            viewHolder.shipmentInfoEdit.setVisibility(View.VISIBLE);

            viewHolder.shipmentInfoEdit.setHint(SessionState.getString(R.string.shipmentinfo_hint));
            viewHolder.shipmentInfoEdit.setText(editsByKey.get(event.getPrimaryKey()).shipmentInfo);
            viewHolder.shipmentInfoWatcher = new EventTextWatcher(viewHolder.shipmentInfoEdit, event.getPrimaryKey());
            viewHolder.shipmentInfoEdit.addTextChangedListener(viewHolder.shipmentInfoWatcher);
        }
        else {
            viewHolder.shipmentInfoLayout.setVisibility(View.GONE);
        }

        // New listeners on every bind make a recycled button act for the group now shown. The
        // group position is passed both as the tag and to the listener.
        viewHolder.saveButton.setTag(groupPosition);
        viewHolder.saveButton.setOnClickListener(new EventSaveListener(this, groupPosition, event));
        viewHolder.populateButton.setTag(groupPosition);
        viewHolder.populateButton.setOnClickListener(new EventClickListener(this, groupPosition, 0));

        return convertView;
    }

    /**
     * The header shows the event type and description in bold. Unlike the child panel, it keeps no
     * holder and looks up its label on every bind.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String key = (String)getGroup(groupPosition);
        EmployeeLogEldEvent event = this.eventsByKey.get(key);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater
                    .inflate(R.layout.item_unidentifiedeldevents_review_header, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);

        lblListHeader.setText(event.getEventType().toString() + "\n" + event.getEventDescription(false));

        return convertView;
    }

    /**
     * Bound to one edit field and one event key when created. getChildView replaces it on each
     * bind rather than re-targeting it.
     */
    public final class EventTextWatcher implements TextWatcher {

        public final EditText editor;
        public final Long key;

        public EventTextWatcher (EditText editor, Long eventPk) {
            this.editor = editor;
            this.key = eventPk;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        /**
         * Writes the field's full current text on every change, so the entry holds its latest
         * content. The editor's id picks which EditEntry field is written; an unknown id or a key
         * with no entry writes nothing.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Record edits in the entry of the event this watcher was bound with
            if (editsByKey.get(key) != null) {
                if (editor.getId() == R.id.editLocation)
                {
                    editsByKey.get(key).location = s.toString();
                }
                else if (editor.getId() == R.id.editUnitNumber)
                {
                    editsByKey.get(key).unitNumber = s.toString();
                }
                else if (editor.getId() == R.id.editTrailerInfo)
                {
                    editsByKey.get(key).trailerInfo = s.toString();
                }
                else if (editor.getId() == R.id.editShipmentInfo)
                {
                    editsByKey.get(key).shipmentInfo = s.toString();
                }
            }
        }
    }
}
