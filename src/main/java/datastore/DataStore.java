package datastore;

/**
 * A store of the driver's logs (EmployeeLogFacade). Holders keep it under this type and cast back
 * to the facade where they use it.
 */
public interface DataStore {
}
