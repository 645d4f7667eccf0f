package app.datastore;

/**
 * Hands out the employee-log service to use on the calling thread.
 */
public interface EmployeeLogServiceProvider {
    EmployeeLogService getCurrentSession();
}
