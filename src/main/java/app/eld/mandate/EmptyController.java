/*
 * Gives a BaseController instance with no behavior of its own.
 */
package app.eld.mandate;

import app.logs.BaseController;

public final class EmptyController extends BaseController {
    public EmptyController() {
    }
}
