/*
 * Gives each thread its own log controller, created lazily on that thread's first get.
 */
package app.logs;

import app.eld.mandate.EmployeeLogEldMandateController;

public final class SharedSessionLocal extends ThreadLocal {

    @Override
    public final Object initialValue() {
            return new EmployeeLogEldMandateController();
    }
}
