/*
 * Reacts to a checkbox for two screens chosen by kind. Kind 0 sets every unidentified-event review
 * resolved or unresolved to match the box, rebuilds the adapter's set of selected keys and
 * refreshes the list. Any other kind toggles the admin log-submission mode whatever the checked
 * value is.
 */
package com.milafen.kmb;

import android.widget.CompoundButton;

import com.milafen.kmb.fragments.AdminLogSubmissionFrag;

import java.util.HashSet;
import java.util.List;

import app.peltevia.UnidentifiedEventReview;
import app.logs.ValueHolder;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {

    public final int kind;

    public final Object target;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (this.kind) {
            case 0:
                UnidentifiedELDEvents unidentifiedELDEvents = (UnidentifiedELDEvents) this.target;
                List<ValueHolder<UnidentifiedEventReview>> list = unidentifiedELDEvents.viewModel.reviews;
                // Nothing happens when the reviews list is null or empty, or when there is no
                // adapter yet.
                if (list != null && !list.isEmpty() && unidentifiedELDEvents.adapter != null) {
                    // The box is disabled during the update and enabled again at the end of this
                    // branch.
                    compoundButton.setEnabled(false);
                    // A fresh set replaces the adapter's set, so unchecking gives an empty set and
                    // clears every selection. Keys are the start events' primary keys as strings;
                    // reviews with keys 5 and 9 give {"5","9"}, and equal keys collapse to one
                    // entry.
                    HashSet<String> selectedKeys = new HashSet<>();
                    for (ValueHolder next : unidentifiedELDEvents.viewModel.reviews) {
                        next.resolved = checked;
                        if (checked) {
                            selectedKeys.add(String.valueOf(((UnidentifiedEventReview) next.value).startEvent.getPrimaryKey()));
                        }
                    }
                    UnidentifiedELDEvents.UnidentifiedEventsAdapter eventsAdapter = unidentifiedELDEvents.adapter;
                    eventsAdapter.selectedKeys = selectedKeys;
                    eventsAdapter.notifyDataSetChanged();
                    // The action button is enabled only when at least one key is selected.
                    unidentifiedELDEvents.binding.actionButton.setEnabled(!selectedKeys.isEmpty());
                    compoundButton.setEnabled(true);
                    return;
                }
                return;
            default:
                ((AdminLogSubmissionFrag) this.target).adminLogActions.toggleLogSubmissionMode();
                return;
        }
    }

    public CheckedChangeDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
