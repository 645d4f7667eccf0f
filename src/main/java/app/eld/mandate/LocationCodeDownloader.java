/*
 * Downloads location codes from the web service and saves them under the current driver's key. The
 * downloaded list also becomes the lookup table cached in the session state.
 * getCachedLocationCodes serves that cached table, and when the session has none it rebuilds it
 * once from the database rows stored for the driver. JSON and I/O failures during the download go
 * to HandleExceptionAndThrow with localized operation and error messages.
 */
package app.eld.mandate;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.LocationCode;

import app.data.compliance.Repository;
import app.data.dao.LocationCodeDao;
import app.state.SessionState;
import app.logs.BaseController;

import java.io.IOException;
import java.util.ArrayList;

public final class LocationCodeDownloader extends BaseController {

	public final void downloadLocationCodes(){
		// Starts empty, so the save and cache steps below still have a list if the request
		// produced nothing.
		ArrayList<LocationCode> locationCodes = new ArrayList<>();

		try {
			RestWebServiceHelper webService = new RestWebServiceHelper();
			// The request is bounded by the current driver's lastSyncDate.
			locationCodes = webService.getLocationCodes(getCurrentUser().driver.lastSyncDate);

		} catch (JsonSyntaxException e) {
			HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadlocationcodes),
					SessionState.getString(R.string.exception_webservicecommerror),
					SessionState.getString(R.string.exception_serviceunavailable));
		} catch (JsonParseException e) {
			HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadlocationcodes),
					SessionState.getString(R.string.exception_webservicecommerror),
					SessionState.getString(R.string.exception_serviceunavailable));
		} catch (IOException e) {
			HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadlocationcodes),
					SessionState.getString(R.string.exception_webservicecommerror),
					SessionState.getString(R.string.exception_serviceunavailable));
		}


		// save the new ones
		long userId = SessionState.getInstance().getCurrentUser().driver.getPrimaryKey();
		// Rows are keyed by the driver's primary key, the same key getCachedLocationCodes later
		// filters on with selectByUserIdQuery.
		LocationCodeDao dao = new LocationCodeDao(userId);
		dao.saveAll(locationCodes);

		// Replaces the session cache with a table built from just this downloaded list, so the
		// next getCachedLocationCodes call returns it without a query.
		SessionState.getInstance().locationCodeTable = new LocationCodeTable(locationCodes);
	}

	/**
	 * Lazy cache: a null session table triggers one query by user id. The resulting table is
	 * stored back in the session, so later calls skip the database until something replaces or
	 * clears it.
	 */
	public static LocationCodeTable getCachedLocationCodes() {
		LocationCodeTable storedKeys = SessionState.getInstance().locationCodeTable;
		if (storedKeys == null) {
			long userId = SessionState.getInstance().getCurrentUser().driver.getPrimaryKey();
			Repository<LocationCode> dao = new LocationCodeDao(userId);
			String[] whereParams = new String[] { Long.toString(userId) };
			ArrayList locationCodes = dao.queryList(LocationCodeDao.selectByUserIdQuery, whereParams);
			storedKeys = new LocationCodeTable(locationCodes);
			SessionState.getInstance().locationCodeTable = storedKeys;
		}
		return storedKeys;
	}
}
