/*
 * Collects the receipt part of a fuel purchase: price, vendor and invoice number. submitReceipt
 * validates the fields, keeps the parsed price in the price field and starts a SaveTask in the
 * background. saveData copies the values into the controller's FuelPurchase, publishes it as
 * SessionState.lastFuelPurchase and writes it through FuelPurchaseDatabase. Loading, saved state
 * and the return to EditFuelPurchaseList follow the same pattern as FuelPurchaseEdit.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;

import com.milafen.kmb.fragments.FuelPurchaseReceiptFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbui.R;

import app.eld.mandate.FuelPurchaseController;
import app.data.dao.FuelPurchaseDatabase;
import app.state.SessionState;

public class FuelPurchaseReceipt extends BaseActivity implements listeners.ReceiptListener, listeners.ReceiptCallbacks {

    /**
     * Assigned in findContentFragment and dereferenced without a null check in
     * onSaveInstanceState, submitReceipt and saveData.
     */
    public FuelPurchaseReceiptFrag contentFragment;
    /**
     * Carries the validated price from submitReceipt to saveData. It is reset to 0 on each
     * submission that passes the required-field check.
     */
    public float price;

    @Override
    public final void initController() {
        this.controller = new FuelPurchaseController();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baselayout);
        
        // instantiate a LoadDataTask and execute
        this.taskHolder.loadDataTask = new LoadDataTask(this, savedInstanceState);
        this.taskHolder.loadDataTask.execute();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the entered text is saved; price is recomputed from it on the next submit.
        if(this.contentFragment.getPriceField() != null){
            outState.putString(this.getResources().getString(R.string.state_fuelpurchaseprice), this.contentFragment.getPriceField().getText().toString());
        }
        if(this.contentFragment.getVendorField() != null){
            outState.putString(this.getResources().getString(R.string.state_fuelpurchasevendor), this.contentFragment.getVendorField().getText().toString());
        }
        if(this.contentFragment.getInvoiceNumberField() != null){
            outState.putString(this.getResources().getString(R.string.state_fuelpurchaseinvoicenumber), this.contentFragment.getInvoiceNumberField().getText().toString());
        }
                
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        this.contentFragment = (FuelPurchaseReceiptFrag) this.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        this.prepareContentView();
        loadContentFragment(new FuelPurchaseReceiptFrag(), false);
    }

    @Override
    public final void onTaskFinished(boolean success) {
        // The success flag is ignored; both completion and onCancel return to the purchase list
        // and clear the activities above it.
        this.launchActivity(EditFuelPurchaseList.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public final FuelPurchaseController getController() {
        return (FuelPurchaseController) this.getBaseController();
    }


    /* Receipt listener implementation */
    @Override
    public final void submitReceipt() {
        // Price and invoice number are required; the vendor may be left empty.
        if(this.contentFragment.getPriceField().getText().length() == 0 || this.contentFragment.getInvoiceNumberField().getText().length() == 0){
            if(this.contentFragment.getPriceField().getText().length() == 0)
                this.contentFragment.getPriceField().requestFocus();
            else if(this.contentFragment.getInvoiceNumberField().getText().length() == 0)
                this.contentFragment.getInvoiceNumberField().requestFocus();
            
            showMessageDialog(this.getString(R.string.required_fields_missing));
            return;
        }
        else {
            price = 0;
            // Parsing works as in FuelPurchaseEdit: "abc" becomes 0 and is rejected as not a
            // number, 10000 exceeds the 9999.99 limit, and 12.5 passes.
            if(this.contentFragment.getPriceField().getText().length() > 0){
                try {
                    price = Float.parseFloat(this.contentFragment.getPriceField().getText().toString());
                } catch (NumberFormatException e) {
                    price = 0;
                }
                //Validate price greater than 0
                if(price <= 0){
                    this.contentFragment.getPriceField().selectAll();
                    this.contentFragment.getPriceField().requestFocus();
                    showMessageDialog(this.getString(R.string.msg_fuelreceipt_price_nan));
                    return;
                }
                //Validate price less than max value
                else if(price > 9999.99F){
                    this.contentFragment.getPriceField().selectAll();
                    this.contentFragment.getPriceField().requestFocus();
                    showMessageDialog(this.getString(R.string.msg_fuelreceipt_price_maxvalue));
                    return;
                }
            }
        }
        
        //Save price, vendor and invoice number in the background
        taskHolder.saveTask = new SaveTask(this);
        taskHolder.saveTask.execute();
    }
    
    @Override
    public final boolean saveData() {
        FuelPurchaseController controller = this.getController();
        float fuelPrice = price;
        String vendor = this.contentFragment.getVendorField().getText().toString();
        String invoiceNumber = this.contentFragment.getInvoiceNumberField().getText().toString();

        // Empty vendor or invoice text leaves the purchase's existing value unchanged rather than
        // clearing it.
        FuelPurchase fp = controller.getOrCreateFuelPurchase();
        if (fuelPrice > 0) {
            fp.setFuelCost(fuelPrice);
        }
        if (vendor != null && !vendor.equals("")) {
            fp.setVendorName(vendor);
        }
        if (invoiceNumber != null && !invoiceNumber.equals("")) {
            fp.setInvoiceNumber(invoiceNumber);
        }
        // The purchase is published to SessionState in addition to the database write below.
        SessionState.getInstance().lastFuelPurchase = fp;

        // The object written is fetched again from the controller rather than reusing fp.
        FuelPurchase savedPurchase = controller.getOrCreateFuelPurchase();
        new FuelPurchaseDatabase().save(savedPurchase);
        // Always reports success; exceptions from the save are not caught here.
        return true;
    }

    @Override
    public final void onCancel() {
      this.onTaskFinished(true);
    }
}
