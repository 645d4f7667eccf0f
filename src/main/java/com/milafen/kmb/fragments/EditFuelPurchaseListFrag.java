/*
 * Lists the fuel purchases returned by FuelPurchaseDatabase.loadAll as rows in a LinearLayout.
 * onCreateView only finds the list container. onActivityCreated loads the purchases, clears the
 * container, inflates one fuelpurchase_item row per purchase and binds it through a
 * FuelPurchaseHolder. It then shows the empty-list label only when there are no purchases. Each
 * row's click listener carries its holder and its purchase.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbui.R;

import app.data.dao.FuelPurchaseDatabase;
import app.ui.listeners.FuelPurchaseClickListener;
import callbacks.FuelPurchaseSelectionListener;
import text.HostErrorText;

import java.util.List;

/**
 * The fuel purchases not yet sent to the server, one row each (date, amount, place); a row opens
 * the purchase for editing through the host (FuelPurchaseSelectionListener).
 */
public class EditFuelPurchaseListFrag extends BaseFragment {

    public FuelPurchaseSelectionListener listener;
    public LinearLayout listLayout;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FuelPurchaseSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement FuelPurchaseSelectionListener"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_fuelpurchase_list, container, false);
        listLayout = root.findViewById(R.id.lstFuelPurchases);
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded on the calling thread each time the activity is created, and the whole list is
        // rebuilt rather than updated.
        List<FuelPurchase> purchases = new FuelPurchaseDatabase().loadAll();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Clearing first keeps rows from doubling when this runs again on the same view.
        listLayout.removeAllViews();
        for (FuelPurchase purchase : purchases) {
            // Inflated with attachToRoot false so its layout params come from listLayout, while
            // addView below does the actual adding.
            View row = inflater.inflate(R.layout.fuelpurchase_item, listLayout, false);
            FuelPurchaseHolder holder = new FuelPurchaseHolder(this, row);
            holder.bind(purchase);
            listLayout.addView(row);
        }
        // An empty list shows the no-purchases label; any purchase hides it with GONE, so it takes
        // no space.
        getView().findViewById(R.id.lblNoFuelPurchases).setVisibility(purchases.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** One row of the list. */
    public static final class FuelPurchaseHolder {
        public final EditFuelPurchaseListFrag outer;
        public final View row;
        public final TextView dateText;
        public final TextView amountText;
        public final TextView placeText;

        public FuelPurchaseHolder(EditFuelPurchaseListFrag outer, View row) {
            this.outer = outer;
            this.row = row;
            this.dateText = row.findViewById(R.id.lblPurchaseDate);
            this.amountText = row.findViewById(R.id.lblFuelAmount);
            this.placeText = row.findViewById(R.id.lblPurchasePlace);
        }

        public void bind(FuelPurchase purchase) {
            // A purchase without a date shows an empty label instead of being passed to format.
            dateText.setText(purchase.getPurchaseDate() != null ? DateFormats.dateTimeFormat.format(purchase.getPurchaseDate()) : "");
            amountText.setText(String.valueOf(purchase.getFuelAmount()));
            // City and state code are joined with a comma and a space; for example, city X and
            // state code Y show as "X, Y".
            placeText.setText(purchase.getCity() + ", " + purchase.getStateCode());
            // Set on every bind, replacing any earlier listener on this row.
            row.setOnClickListener(new FuelPurchaseClickListener(this, purchase));
        }
    }
}
