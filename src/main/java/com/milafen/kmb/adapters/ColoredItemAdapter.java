/*
 * Adapts SpinnerItem rows for a spinner. The closed view shows each item's primary text, or its
 * alternate text when that mode is on and the item has one. The drop-down list shows the primary
 * text followed by the secondary text, tinted in the header colour. Both views reuse recycled rows
 * through a holder kept in the view's tag, and indexOf maps an event type and code back to a
 * position.
 */
package com.milafen.kmb.adapters;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.milafen.kmbui.R;

import events.EventType;

import java.util.ArrayList;
import java.util.List;

public final class ColoredItemAdapter extends BaseAdapter {

    /**
     * The holders cache the row's text view, so recycled rows skip findViewById.
     */
    public final class DropDownViewHolder {
        public TextView text;
    }

    public final class SpinnerItemHolder {
        public TextView text;
    }

    public final List<SpinnerItem> items;
    public final LayoutInflater inflater;
    public final int headerColor;
    /**
     * When true, getView prefers each item's alternate text.
     */
    public boolean useAlternateText = false;

    public ColoredItemAdapter(FragmentActivity fragmentActivity, ArrayList<SpinnerItem> arrayList, boolean useAlternateText) {
        this.items = arrayList;
        this.inflater = LayoutInflater.from(fragmentActivity);
        // The colour is resolved once, at construction.
        this.headerColor = fragmentActivity.getResources().getColor(R.color.header_orange);
        this.useAlternateText = useAlternateText;
    }

    /**
     * Returns the first position where both the type and the code match. With no match, or with an
     * empty list, it returns 0, the same result as a match on the first row.
     */
    public final int indexOf(EventType eventType, int code) {
        for (int i = 0; i < this.items.size(); i++) {
            SpinnerItem spinnerItem = this.items.get(i);
            if (spinnerItem.type == eventType && spinnerItem.code == code) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        DropDownViewHolder dropDownViewHolder;
        if (view == null) {
            // Inflated with a null parent, so the list does not supply layout params for the row's
            // root.
            view = this.inflater.inflate(android.R.layout.simple_list_item_checked, null);
            dropDownViewHolder = new DropDownViewHolder();
            dropDownViewHolder.text = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(dropDownViewHolder);
        } else {
            dropDownViewHolder = (DropDownViewHolder) view.getTag();
        }
        SpinnerItem spinnerItem = this.items.get(i);
        String primary = spinnerItem.primary;
        String secondary = spinnerItem.secondary;
        // A null or empty secondary text shows the primary text alone, with no separator.
        if (secondary == null || secondary.length() <= 0) {
            dropDownViewHolder.text.setText(primary);
        } else {
            String text = primary + " - " + secondary;
            SpannableString spannableString = new SpannableString(text);
            // Colouring starts at the end of the primary text, so " - " and the secondary text are
            // coloured. For example, "ON" and "X" give "ON - X", coloured from 2 to 6.
            spannableString.setSpan(new ForegroundColorSpan(this.headerColor), spinnerItem.primary.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dropDownViewHolder.text.setText(spannableString);
        }
        return view;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        SpinnerItemHolder spinnerItemHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.kmb_spinner_item, viewGroup, false);
            spinnerItemHolder = new SpinnerItemHolder();
            spinnerItemHolder.text = (TextView) view.findViewById(android.R.id.text1);
            // Black is set only when the row is inflated, and
            // recycled rows keep it.
            spinnerItemHolder.text.setTextColor(Color.BLACK);
            view.setTag(spinnerItemHolder);
        } else {
            spinnerItemHolder = (SpinnerItemHolder) view.getTag();
        }
        // Falls back to primary when alternate is null, even with alternate mode on; an empty
        // alternate string is still shown.
        if (this.useAlternateText && this.items.get(i).alternate != null) {
            spinnerItemHolder.text.setText(this.items.get(i).alternate);
        } else {
            spinnerItemHolder.text.setText(this.items.get(i).primary);
        }
        return view;
    }
}
