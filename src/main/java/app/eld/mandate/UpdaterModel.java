package app.eld.mandate;

import app.logs.BaseController;

/**
 * Controller of the updater screen: the screen asks it whether the network is available before
 * it offers the download.
 */
public final class UpdaterModel extends BaseController {
}
