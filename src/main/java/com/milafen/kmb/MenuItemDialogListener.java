/*
 * Forwards any button press on the dialog to the activity's menu handler, passing the stored menu
 * item and the activity's controller. The button that was pressed is ignored.
 */
package com.milafen.kmb;

import android.content.DialogInterface;
import android.view.MenuItem;

public final class MenuItemDialogListener implements DialogInterface.OnClickListener {

	public final MobileMessaging activity;

	public final MenuItem item;

	public MenuItemDialogListener(MobileMessaging activity,
						   MenuItem item) {

		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onClick(DialogInterface dialog,
						int which) {


		activity.handleMenuItemSelected(item, activity.getController());
	}
}
