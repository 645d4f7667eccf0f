/*
 * Downloads the log remark items changed since the newest ChangeDate stored locally and saves each
 * one into the LogRemarkItem table. An empty table, a null date or an unparsable date makes the
 * download start at the epoch, so every item is fetched.
 */
package app.eld.mandate;

import android.database.Cursor;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.LogRemarkItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.data.compliance.Repository;
import app.data.dao.LogRemarkItemQuery;
import app.logs.BaseController;
import app.state.SessionState;

public final class RemarkItemDownloader
        extends BaseController
{
    public final void downloadLogRemarks()
    {
        List<LogRemarkItem> remarkList = new ArrayList<>();
        Repository<LogRemarkItem> store1 = new LogRemarkItemQuery();
        Date fromDate = null;

        // Newest change date already stored locally
        store1.openDatabase();
        Cursor cvs = store1.rawQuery("SELECT ChangeDate FROM [LogRemarkItem] ORDER BY ChangeDate DESC LIMIT 1 ", null);
        if (cvs != null) {
            if (cvs.moveToFirst()) {
                while (!cvs.isAfterLast()) {
                    String cDate = cvs.getString(0);
                    try {
                        // A parse error is logged and leaves fromDate null, which later falls back
                        // to the epoch; the query returns at most one row, so the loop reads a
                        // single date.
                        fromDate = cDate == null ? null : DateFormats.databaseDateFormat.parse(cDate);
                    } catch (ParseException e) {
                        ErrorLogger.logException(e, new StringBuilder(), ": ", e, "UnhandledCatch");
                    }
                    cvs.moveToNext();
                }
            }
        }
        cvs.close();

        if (fromDate == null) {
            // Date(0L) is the epoch, so every remark item on the server qualifies.
            fromDate = new Date(0L);
        }
        try {
            // On a JSON or I/O error, HandleExceptionAndThrow gets the operation name plus the
            // communication and unavailability messages; if it returns, remarkList keeps its empty
            // value and nothing is saved.
            remarkList = new RestWebServiceHelper().getLogRemarkItems(fromDate);
        } catch (JsonSyntaxException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadlogremarkitems), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        } catch (JsonParseException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadlogremarkitems), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        } catch (IOException e) {
            HandleExceptionAndThrow(e, SessionState.getString(R.string.downloadlogremarkitems), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        }
        // A null or empty reply saves nothing; otherwise each item is saved one at a time.
        if ((remarkList != null) && (remarkList.size() > 0))
        {
            Repository<LogRemarkItem> store = new LogRemarkItemQuery();
            for (LogRemarkItem item : remarkList) {
                store.save(item);
            }
        }
    }
}
