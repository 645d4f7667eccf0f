package app.controller;

import app.eld.mandate.LogEntryController;

/**
 * What SystemMenuFrag needs from its host activity (SystemMenu): the log model behind the menu,
 * the handling of a picked menu item (its title resource id).
 */
public interface SystemMenuController {
    void onActionItemSelected(int menuItem);

    LogEntryController getSystemModel();
}
