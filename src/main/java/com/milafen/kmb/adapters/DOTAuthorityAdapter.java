/*
 * Feeds a ListView of DOT authority rows: getView reuses a recycled row or inflates
 * dot_authority_list_item, then copies five strings from the DOTItem at that position into five
 * TextViews. DOTItem carries the same five strings through a Parcel, writing and reading them in
 * one fixed order.
 */
package com.milafen.kmb.adapters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milafen.kmbui.R;

import java.util.List;

/**
 * Rows of the DOT authority report: one row per run of duty time under one carrier authority
 * (start and end time, carrier name, DOT number, address).
 */
public final class DOTAuthorityAdapter extends ArrayAdapter<DOTAuthorityAdapter.DOTItem> {

    public DOTAuthorityAdapter(Context context, List<DOTItem> items) {
        super(context, R.layout.dot_authority_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView already has the five TextViews of this layout, so only their text
        // is replaced; attachToRoot is false because the list adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.dot_authority_list_item, parent, false);
        DOTItem item = getItem(position);
        ((TextView) row.findViewById(R.id.txtDotStartTime)).setText(item.startTime);
        ((TextView) row.findViewById(R.id.txtDotEndTime)).setText(item.endTime);
        ((TextView) row.findViewById(R.id.txtDotName)).setText(item.name);
        ((TextView) row.findViewById(R.id.txtDotNumber)).setText(item.dotNumber);
        ((TextView) row.findViewById(R.id.txtDotLocation)).setText(item.location);
        return row;
    }

    /** One row; kept in the report's saved state, so it is Parcelable. */
    public static final class DOTItem implements Parcelable {
        public String startTime;
        public String endTime;
        public String name;
        public String dotNumber;
        public String location;

        public DOTItem(String startTime, String endTime, String name, String dotNumber, String location) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.name = name;
            this.dotNumber = dotNumber;
            this.location = location;
        }

        /**
         * Reads the strings in the order writeToParcel writes them: start, end, name, DOT number,
         * location. Changing either order shifts values into the wrong fields.
         */
        public DOTItem(Parcel in) {
            this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public int describeContents() {
            // Zero because the parcel holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(startTime);
            dest.writeString(endTime);
            dest.writeString(name);
            dest.writeString(dotNumber);
            dest.writeString(location);
        }

        /**
         * Android rebuilds DOTItems from a Parcel through this static field named CREATOR;
         * newArray only allocates an empty array of the given size.
         */
        public static final Parcelable.Creator<DOTItem> CREATOR = new Parcelable.Creator<DOTItem>() {
            @Override
            public DOTItem createFromParcel(Parcel in) {
                return new DOTItem(in);
            }

            @Override
            public DOTItem[] newArray(int size) {
                return new DOTItem[size];
            }
        };
    }
}
