package controller;

import app.logs.BaseController;

/**
 * Controller of the FeatureToggle screen. The toggles themselves live in the session's feature
 * toggle settings (SessionState.getTripCache()) and the app settings; the screen reads and writes
 * them directly, so this controller adds nothing to BaseController.
 */
public class FeatureToggleModel extends BaseController {
}
