/*
 * Shows the receipt form of a fuel purchase for an activity that must implement ReceiptListener.
 * onAttach keeps the activity, and onCreateView finds the price, vendor and invoice fields and
 * wires OK and Cancel. onActivityCreated fills them from the purchase that
 * FuelPurchaseController.getOrCreateFuelPurchase returns. The getters expose the three fields for
 * the host to read.
 */
package com.milafen.kmb.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.milafen.kmb.ActionClickListener2;
import com.milafen.kmb.NavigationClickListener2;
import com.milafen.kmb.share.BaseFragment;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbui.R;

import app.eld.mandate.FuelPurchaseController;
import listeners.ReceiptListener;
import text.HostErrorText;

/**
 * Receipt step of fuel purchase entry: price, vendor and invoice number. The host
 * (ReceiptListener) checks and saves them.
 */
public class FuelPurchaseReceiptFrag extends BaseFragment {

    public ReceiptListener listener;
    public EditText priceField;
    public EditText vendorField;
    public EditText invoiceNumberField;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host lacking ReceiptListener fails here at attach time, before the view is made.
            listener = (ReceiptListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(HostErrorText.appendActivityLine(activity, new StringBuilder(),
                    " must implement ReceiptListener"));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_fuelpurchase_receipt, container, false);
        priceField = root.findViewById(R.id.txtPrice);
        vendorField = root.findViewById(R.id.txtVendor);
        invoiceNumberField = root.findViewById(R.id.txtInvoiceNumber);
        ((Button) root.findViewById(R.id.btnOK)).setOnClickListener(new ActionClickListener2(this, 7));
        ((Button) root.findViewById(R.id.btnCancel)).setOnClickListener(new NavigationClickListener2(this, 5));
        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The type step reads the same getOrCreateFuelPurchase result, so values already stored on
        // the purchase show again when this step opens.
        FuelPurchase fp = FuelPurchaseController.getOrCreateFuelPurchase();
        // A cost of zero or less leaves the price field blank rather than showing a zero.
        if (fp.getFuelCost() > 0) {
            priceField.setText(String.valueOf(fp.getFuelCost()));
        }
        // Vendor and invoice are set without a check; a null from the getter shows as an empty
        // field, since TextView.setText treats null as empty text.
        vendorField.setText(fp.getVendorName());
        invoiceNumberField.setText(fp.getInvoiceNumber());
    }

    public final EditText getPriceField() {
        return priceField;
    }

    public final EditText getVendorField() {
        return vendorField;
    }

    public final EditText getInvoiceNumberField() {
        return invoiceNumberField;
    }
}
