/*
 * Declares a controller type that adds nothing to BaseController.
 */
package app.eld.mandate;

import app.logs.BaseController;

public final class StubTask extends BaseController {

}
