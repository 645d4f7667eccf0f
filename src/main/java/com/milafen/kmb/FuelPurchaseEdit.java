/*
 * Collects the first part of a fuel purchase: amount, unit, two-letter state code, city and
 * tractor number. onCreate starts a LoadDataTask with the saved state, findContentFragment locates
 * the FuelPurchaseEditFrag, and field text is written to the bundle on save. submitFuelPurchase
 * validates the fields, copies them into the controller's FuelPurchase, publishes it as
 * SessionState.lastFuelPurchase and opens FuelPurchaseType. Both cancel and task completion return
 * to EditFuelPurchaseList and clear the activities above it.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;

import com.milafen.kmb.fragments.FuelPurchaseEditFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbui.R;

import app.eld.mandate.FuelPurchaseController;
import app.rules.FuelUnit;
import app.state.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FuelPurchaseEdit extends BaseActivity implements listeners.FuelEditListener, listeners.FuelEditCallbacks {
    
    /**
     * Assigned in findContentFragment. onSaveInstanceState and submitFuelPurchase dereference it
     * without a null check, so they rely on that method having run.
     */
    public FuelPurchaseEditFrag contentFragment;
    
    /**
     * Whitelist for the state code field. submitFuelPurchase uppercases the input before the
     * contains lookup, so every entry must stay uppercase.
     */
    public static final ArrayList stateCodes = new ArrayList(
            Arrays.asList("AB","AK","AL","AR","AZ","BC","CA","CO","CT","DC","DE","FL","GA","HI","IA","ID","IL","IN","KS",
                    "KY","LA","MA","MB","MD","ME","MI","MN","MO","MS","MT","MX","NB",
                    "NC","ND","NE","NH","NJ","NL","NM","NS","NT","NV","NY","OH","OK","ON","OR",
                    "PA","PE","PR","QC","RI","SC","SD","SK","TN","TX","UT","VA","VT","WA","WI","WV","WY","YT"));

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
        // Each view is saved only if present, under a key read from string resources; the same
        // resource strings are needed to read the values back from the bundle.
        if(this.contentFragment.getUnitSpinner() != null) {
            outState.putInt(this.getResources().getString(R.string.state_fuelpurchaseunit), this.contentFragment.getUnitSpinner().getSelectedItemPosition());
        }
        if(this.contentFragment.getAmountField() != null) {
            outState.putString(this.getResources().getString(R.string.state_fuelpurchaseamount), this.contentFragment.getAmountField().getText().toString());
        }
        if(this.contentFragment.getCityField() != null) {
            outState.putString(this.getResources().getString(R.string.state_fuelpurchasecity), this.contentFragment.getCityField().getText().toString());
        }
        if(this.contentFragment.getStateCodeField() != null) {
            outState.putString(this.getResources().getString(R.string.state_fuelpurchasestatecode), this.contentFragment.getStateCodeField().getText().toString());
        }
        if(this.contentFragment.getTractorNumberField() != null) {
            outState.putString(this.getResources().getString(R.string.state_fuelpurchasetractornumber), this.contentFragment.getTractorNumberField().getText().toString());
        }
        
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        this.contentFragment = (FuelPurchaseEditFrag) this.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        this.prepareContentView();
        loadContentFragment(new FuelPurchaseEditFrag(), false);
    }

    @Override
    public final void onTaskFinished(boolean success) {
        // The success flag is ignored. Any finished task, and onCancel, lands on the purchase list
        // with FLAG_ACTIVITY_CLEAR_TOP.
        this.launchActivity(EditFuelPurchaseList.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public final FuelPurchaseController getController() {
        return (FuelPurchaseController) this.getBaseController();
    }
    
    /* Fuel edit listener implementation */
    
    @Override
    public final void submitFuelPurchase() {
        // These defaults are kept if validation passes. The unit starts at 1 and becomes 2 only
        // when the unit spinner is on position 1.
        float amount = 0;
        FuelUnit unit = new FuelUnit(1);
        String stateCode = null, city = null, tractorNumber = null;

        // The city needs at least two characters; each other field needs at least one.
        if(this.contentFragment.getAmountField().getText().length() == 0 || this.contentFragment.getStateCodeField().getText().length() == 0 || this.contentFragment.getCityField().getText().length() < 2 || this.contentFragment.getTractorNumberField().getText().length() == 0){
            // Focus goes to the first empty field in the order amount, state code, tractor number,
            // city, which differs from the order of the test above.
            if(this.contentFragment.getAmountField().getText().length() == 0)
                this.contentFragment.getAmountField().requestFocus();
            else if(this.contentFragment.getStateCodeField().getText().length() == 0)
                this.contentFragment.getStateCodeField().requestFocus();
            else if(this.contentFragment.getTractorNumberField().getText().length() == 0)
                this.contentFragment.getTractorNumberField().requestFocus();
            else if(this.contentFragment.getCityField().getText().length() < 2)
                this.contentFragment.getCityField().requestFocus();

            // The message depends on the city alone: with an empty amount and city "A", focus goes
            // to the amount but the city length message is shown.
            if(this.contentFragment.getCityField().getText().length() == 1)
                showMessageDialog(this.getString(R.string.msg_fuelpurchase_city_min_length));
            else
                showMessageDialog(this.getString(R.string.required_fields_missing));
            return;
        }
        else {
            try {
                // Unparseable text such as "abc" becomes 0, so it falls into the not-a-number
                // message below.
                amount = Float.parseFloat(this.contentFragment.getAmountField().getText().toString());
            } catch (NumberFormatException e) {
                amount = 0;
            }
            //Validate amount greater than 0
            if(amount <= 0){
                this.contentFragment.getAmountField().selectAll();
                this.contentFragment.getAmountField().requestFocus();
                showMessageDialog(this.getString(R.string.msg_fuelpurchase_amount_nan));
                return;
            }
            //Validate amount less than max value
            else if(amount > 9999.99F){
                this.contentFragment.getAmountField().selectAll();
                this.contentFragment.getAmountField().requestFocus();
                showMessageDialog(this.getString(R.string.msg_fuelpurchase_amount_maxvalue));
                return;
            }
            city = this.contentFragment.getCityField().getText().toString();
            // Locale.US makes the uppercase mapping independent of the device locale, so "tx"
            // becomes "TX" and matches the list.
            stateCode = this.contentFragment.getStateCodeField().getText().toString().toUpperCase(Locale.US);
            if(!stateCodes.contains(stateCode)) {
                this.contentFragment.getStateCodeField().selectAll();
                this.contentFragment.getStateCodeField().requestFocus();
                showMessageDialog(this.getString(R.string.msg_fuelpurchase_statecode_invalid));
                return;
            }
            if(this.contentFragment.getUnitSpinner().getSelectedItemPosition() == 1)
                unit.setValue(2);
            tractorNumber = this.contentFragment.getTractorNumberField().getText().toString();
        }
        
        //save items to pass to next activity via session
        FuelPurchase fp = getController().getOrCreateFuelPurchase();
        fp.setFuelAmount(amount);
        fp.setFuelUnit(unit);
        fp.setStateCode(stateCode);
        fp.setTractorNumber(tractorNumber);
        fp.setCity(city);
        SessionState.getInstance().lastFuelPurchase = fp;
        this.launchActivity(FuelPurchaseType.class);
    }

    @Override
    public final void onCancel() {
        this.onTaskFinished(true);
    }
}
