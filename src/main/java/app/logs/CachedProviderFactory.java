/*
 * Supplies the employee log service for the current session. The first getInstance call builds one
 * shared factory, and the constructor registers that factory in SessionState as the log service
 * provider. getCurrentSession returns null until a data source is set. After that it returns
 * either the per-thread controller from sessionHolder or, in thread-local mode, a new controller
 * on each call.
 */
package app.logs;

import app.datastore.EmployeeLogService;
import app.datastore.EmployeeLogServiceProvider;
import app.featuretoggle.FeatureToggles;
import app.state.SessionState;
import app.eld.mandate.EmployeeLogEldMandateController;

public final class CachedProviderFactory implements EmployeeLogServiceProvider {

    public static CachedProviderFactory instance;
    public FeatureToggles dataSource = null;
    public boolean threadLocalMode = false;
    public final SharedSessionLocal sessionHolder;

    /**
     * The ctx argument is used only on the first call; later calls return the existing instance
     * and ignore it.
     */
    public static EmployeeLogServiceProvider getInstance(FeatureToggles ctx) {
        if (instance == null) {
            instance = new CachedProviderFactory(ctx);
        }

        return instance;
    }

    public CachedProviderFactory(FeatureToggles dataSource) {
        this.dataSource = dataSource;
        this.sessionHolder = new SharedSessionLocal();
        SessionState.logServiceProvider = this;
    }

    @Override
    public final EmployeeLogService getCurrentSession() {
        if (dataSource == null) {
            return null;
        } else if (!threadLocalMode) {
            return (EmployeeLogService)sessionHolder.get();
        } else {
            return new EmployeeLogEldMandateController();
        }
    }
}
