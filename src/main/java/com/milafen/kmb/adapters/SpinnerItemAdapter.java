/*
 * Feeds a list of SpinnerOption values to a spinner and shows each option's text both in the
 * closed spinner and in its drop-down. Both views follow the holder pattern. A newly inflated row
 * stores its holder in the view tag, and a recycled convertView gets it back from there. Each kind
 * of view must therefore only be recycled into the method that created it.
 */
package com.milafen.kmb.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.milafen.kmbui.R;

import java.util.ArrayList;
import java.util.List;

public final class SpinnerItemAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor is kept as given, so changes to it show up after the
     * spinner redraws.
     */
    public final List<SpinnerOption> items;
    public final LayoutInflater inflater;

    public SpinnerItemAdapter(FragmentActivity context, ArrayList<SpinnerOption> spinnerOptions) {
        this.items = spinnerOptions;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropDownViewHolder dropDownViewHolder;

        if (convertView == null) {
            // Drop-down rows use a separate checked-item layout, inflated without a parent.
            convertView = inflater.inflate(R.layout.teamdriver_list_item_checked, null);
            dropDownViewHolder = new DropDownViewHolder();
            dropDownViewHolder.dropDownText = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(dropDownViewHolder);

        } else {
            dropDownViewHolder = (DropDownViewHolder) convertView.getTag();
        }

        SpinnerOption option = items.get(position);
        dropDownViewHolder.dropDownText.setText(option.text);
        return convertView;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpinnerViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            holder = new SpinnerViewHolder();
            holder.spinnerText = (TextView) convertView.findViewById(android.R.id.text1);
            // Set once when the view is created; recycled views keep the black text.
            holder.spinnerText.setTextColor(Color.BLACK);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        SpinnerOption item = items.get(position);
        holder.spinnerText.setText(item.text);

        return convertView;
    }

    public final class SpinnerViewHolder {
        public TextView spinnerText;
    }

    public final class DropDownViewHolder {
        public TextView dropDownText;
    }
}
