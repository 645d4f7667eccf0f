/*
 * Collects the kind of fuel purchase and its date and time, then either continues to
 * FuelPurchaseReceipt or saves the purchase directly. submitFuelType maps the spinner position to
 * a FuelPurchaseKind and parses the date and time fields into a Date. It writes both into the
 * controller's FuelPurchase and publishes it as SessionState.lastFuelPurchase. Only the first
 * spinner entry leads to the receipt screen; every other entry starts a SaveTask, and saveData
 * writes the purchase through FuelPurchaseDatabase.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.milafen.kmb.fragments.FuelPurchaseTypeFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmb.share.SaveTask;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbui.R;

import app.eld.mandate.FuelPurchaseController;
import app.data.dao.FuelPurchaseDatabase;
import logging.Logger;
import app.rules.FuelPurchaseKind;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;

import java.text.ParseException;
import java.util.Date;

public class FuelPurchaseType extends BaseActivity implements listeners.TypeListener, listeners.TypeCallbacks {

    public FuelPurchaseTypeFrag contentFragment;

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
        if(this.contentFragment.getTypeSpinner() != null){
            outState.putInt(this.getResources().getString(R.string.state_fuelpurchasetype), this.contentFragment.getTypeSpinner().getSelectedItemPosition());
        }
        if(this.contentFragment.getDateField() != null){
            outState.putString(this.getResources().getString(R.string.state_fuelpurchasedate), this.contentFragment.getDateField().getText().toString());
        }
        if(this.contentFragment.getTimeField() != null){
            outState.putString(this.getResources().getString(R.string.state_fuelpurchasetime), this.contentFragment.getTimeField().getText().toString());
        }        
        
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void findContentFragment() {
        super.findContentFragment();
        this.contentFragment = (FuelPurchaseTypeFrag) this.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        this.prepareContentView();
        loadContentFragment(new FuelPurchaseTypeFrag(), false);
    }

    @Override
    public final void onTaskFinished(boolean success) {
        // The success flag is ignored; both completion and cancel return to the purchase list and
        // clear the activities above it.
        this.launchActivity(EditFuelPurchaseList.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public final FuelPurchaseController getController() {
        return (FuelPurchaseController) this.getBaseController();
    }


    /* Fuel type listener implementation */

    //'08:33:18 PM'
    //'08:34 PM'
    public final String getTimeString() {
        // Adds ":00" seconds when the text has fewer than two colons. "08:34 PM" splits into
        // ["08", "34 PM"], then on the space into ["08:34", "PM"], giving "08:34:00 PM". "08:34"
        // becomes "08:34:00", and "08:33:18 PM" is returned unchanged.
        String timeString = this.contentFragment.getTimeField().getText().toString();
        String[] timeStrings = timeString.split(":");
        
        if (timeStrings.length < 3)
        {
            String[] timeOfDay = timeString.split(" ");
            timeString = timeOfDay[0] + ":00" + (timeOfDay.length > 1 ? " " + timeOfDay[1] : "");
        }
        
        return timeString;
    }
    
    @Override
    public final void submitFuelType() {
        // Positions 0 to 4 map to kinds 1 to 5; any other position leaves the initial kind 0.
        FuelPurchaseKind type = new FuelPurchaseKind(0);
        switch(this.contentFragment.getTypeSpinner().getSelectedItemPosition()){
            case 0:
                type.setValue(1); break;
            case 1:
                type.setValue(2); break;
            case 2:
                type.setValue(3); break;
            case 3:
                type.setValue(4); break;
            case 4:
                type.setValue(5); break;
        }
        
        FuelPurchaseController controller = this.getController();
        Date date;
        try {
            // The date field text and the padded time are joined with a single space before
            // parsing.
            date = DateFormats.dateTimeFormat.parse(this.contentFragment.getDateField().getText().toString() + " " + getTimeString());
        } catch (ParseException e) {
            // An unparseable date or time does not block the submission: the error is logged and
            // the current device time is used instead.
            Logger.logError("UnhandledCatch", e.getMessage() + ": " + Log.getStackTraceString(e));
            date = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate();
        }
        FuelPurchase fp = controller.getOrCreateFuelPurchase();
        fp.setFuelClassification(type);
        fp.setPurchaseDate(date);
        // This purchase type carries no receipt details
        if (fp.getFuelClassification().value == 2) {
            fp.setFuelCost(0.0F);
            fp.setVendorName(null);
            fp.setInvoiceNumber(null);
        }
        SessionState.getInstance().lastFuelPurchase = fp;
        
        //Start next Activity base on fuel purchase type
        if(this.contentFragment.getTypeSpinner().getSelectedItemPosition() == 0){
            //Go to FuelReceipt screen
            this.launchActivity(FuelPurchaseReceipt.class);
        }
        else {
            //Save the fuel purchase as is
            taskHolder.saveTask = new SaveTask(this);
            taskHolder.saveTask.execute();
        }
    }

    @Override
    public final boolean saveData() {
        FuelPurchaseController controller = this.getController();
        FuelPurchase fp = controller.getOrCreateFuelPurchase();
        FuelPurchaseDatabase db = new FuelPurchaseDatabase();
        // The purchase is saved as it stands in the controller, and the method always reports
        // success.
        db.save(fp);
        return true;
    }

    @Override
    public final void onCancel() {
        this.onTaskFinished(true);
    }
}
