/*
 * Declares a final controller that adds nothing to BaseController's inherited behaviour.
 */
package app.eld.mandate;

import app.logs.BaseController;

public final class DefaultController extends BaseController {
}
