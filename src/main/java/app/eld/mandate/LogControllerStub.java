/*
 * Declares an empty final BaseController subclass that adds no behavior.
 */
package app.eld.mandate;

import app.logs.BaseController;

public final class LogControllerStub
        extends BaseController
{}
