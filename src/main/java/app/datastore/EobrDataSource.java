package app.datastore;

/** The ELD service's side that takes the driver's data for the device (EobrService.getDataSource()). */
public interface EobrDataSource {
}
