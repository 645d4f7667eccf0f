/*
 * Adapts ValueProvider values for a spinner by showing each value's label string resource. The
 * closed view uses kmb_spinner_item and the list uses the platform drop-down item, and both go
 * through createView.
 */
package com.milafen.kmb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.milafen.kmbui.R;

import app.rules.ValueProvider;

public final class EnumSpinnerAdapter extends ArrayAdapter<ValueProvider> {
    /**
     * This is the same array passed to the ArrayAdapter base, so positions here match the base's
     * item positions.
     */
    public ValueProvider[] items = null;
    public final Context context;

    public EnumSpinnerAdapter(FragmentActivity fragmentActivity, ValueProvider[] valueProviderArr) {
        super(fragmentActivity, android.R.layout.simple_spinner_dropdown_item, valueProviderArr);
        this.context = fragmentActivity;
        this.items = valueProviderArr;
    }

    /**
     * Reuses the given view and its holder when one is passed. Otherwise it inflates layoutId and
     * attaches a new holder. Both layouts need a TextView with id android.R.id.text1.
     */
    public final View createView(int position, View view, int layoutId) {
        SpinnerViewHolder spinnerViewHolder;
        if (view == null) {
            // A null parent means the list does not supply layout params for the row's root.
            view = LayoutInflater.from(this.context).inflate(layoutId, null);
            spinnerViewHolder = new SpinnerViewHolder();
            spinnerViewHolder.text = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(spinnerViewHolder);
        } else {
            // A recycled view must come from this adapter, because its tag is cast to the holder.
            spinnerViewHolder = (SpinnerViewHolder) view.getTag();
        }
        // getLabel gives a string resource id, which is looked up through the view's resources on
        // every bind.
        spinnerViewHolder.text.setText(view.getResources().getString(this.items[position].getLabel()));
        return view;
    }

    @Override 
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return createView(i, view, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override 
    public final View getView(int i, View view, ViewGroup viewGroup) {
        return createView(i, view, R.layout.kmb_spinner_item);
    }

    public static final class SpinnerViewHolder {
        public TextView text;
    }
}
