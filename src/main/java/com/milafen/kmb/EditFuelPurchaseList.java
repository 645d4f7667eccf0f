/*
 * Lists fuel purchases and opens the editor for a chosen or new purchase. A FuelPurchaseController
 * becomes the base controller, onCreate starts the load task, and loadControls adds the list
 * fragment. The selected purchase reaches FuelPurchaseEdit through SessionState.lastFuelPurchase.
 * Options-menu and action-item selections both go through handleMenuAction.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import callbacks.FuelPurchaseSelectionListener;
import callbacks.MenuActionListener;
import app.eld.mandate.FuelPurchaseController;
import app.state.SessionState;
import com.milafen.kmb.fragments.EditFuelPurchaseListFrag;
import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.proxydata.FuelPurchase;
import com.milafen.kmbui.R;

public class EditFuelPurchaseList extends BaseActivity
implements FuelPurchaseSelectionListener, MenuActionListener {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.baselayout);
		
		taskHolder.loadDataTask = new LoadDataTask(this);
		taskHolder.loadDataTask.execute();
	}
	
	@Override
	public final void findContentFragment() {
		super.findContentFragment();
		EditFuelPurchaseListFrag f = (EditFuelPurchaseListFrag)getSupportFragmentManager().findFragmentById(R.id.content_fragment);
	}
	
	@Override
	public final void initController() {
		controller = new FuelPurchaseController();
	}
	
	@Override
	public final String getActionItems() {
		return getString(R.string.editfuelpurchaselist_actionitems);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// The base handler runs first, then the item id is mapped through handleMenuAction, then
		// super runs. Returning true marks the item as consumed.
		this.handleMenuItemSelected(item, this.getBaseController());
		
		handleMenuAction(item.getItemId());
		super.onOptionsItemSelected(item);
		
		return true;
	}
	
	@Override
	public final void onActionItemSelected(int item) {
		handleMenuAction(item);
	}

	@Override
	public final void onFuelPurchaseSelected(FuelPurchase fuelPurchase) {
		// The selection is passed through session state, not through intent extras.
		SessionState.getInstance().lastFuelPurchase = fuelPurchase;
		launchActivity(FuelPurchaseEdit.class);
	}
	
	@Override
	public final void loadControls() {
		prepareContentView();
        // The list fragment is added only after the load task has reached loadControls.
        loadContentFragment(new EditFuelPurchaseListFrag(), false);		
	}

	public final void handleMenuAction(int menuAction) {
		switch (menuAction) {
		case 0:
			// Clearing the last purchase means the editor opens with no selected purchase, unlike
			// onFuelPurchaseSelected.
			SessionState.getInstance().lastFuelPurchase = null;
			launchActivity(FuelPurchaseEdit.class);
			break;
		case 1:
			finish();
			// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing RodsEntry in the
			// task.
			launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		}
	}

	@Override
	public final FuelPurchaseController getController() {
		// Narrows the base controller to the FuelPurchaseController type that initController
		// assigns.
		return (FuelPurchaseController) getBaseController();
	}
}
