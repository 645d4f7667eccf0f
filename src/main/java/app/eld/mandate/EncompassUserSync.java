/*
 * Downloads mobile-message users from the web service and mirrors them in the local user table.
 * syncUsers drives the flow: it reads the last server sync time from shared preferences, calls
 * downloadUsers to fetch and save users changed since then, deletes local rows whose ids are
 * missing from the response's id list, and finally stores the response's sync time for the next
 * run. Errors in downloadUsers go to HandleExceptionAndThrow, and syncUsers catches anything
 * escaping so it can report failure as false.
 */
package app.eld.mandate;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.MobileMessageEncompassUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

import app.data.dao.UserDao;
import org.joda.time.format.DateTimeFormatter;
import app.logs.BaseController;
import app.logs.LogSession;
import responses.MobileMessageEncompassUsersResponse;
import app.state.SessionState;
import splitcompat.EldDevice;

public final class EncompassUserSync extends BaseController {
    /**
     * Fetches users through a RestWebServiceHelper bound to an EldDevice for the session;
     * lastCheckDate is null when no sync has been recorded. Each returned user is saved through
     * one UserDao, and the response is returned so the caller can use its id list and sync date.
     */
    public final MobileMessageEncompassUsersResponse downloadUsers(LogSession logSession, DateTime lastCheckDate) {
        MobileMessageEncompassUsersResponse encompassUsersResponse = null;
        try {
            Object eldDevice = new EldDevice(logSession);
            RestWebServiceHelper webHelper = new RestWebServiceHelper((EldDevice) eldDevice);
            encompassUsersResponse = webHelper.getMobileMessageUsers(lastCheckDate);
        } catch (JsonSyntaxException jssex) {
            // All three catch blocks report with the same message strings, so JSON syntax, JSON
            // parse and I/O failures look alike to the user.
            HandleExceptionAndThrow(jssex, SessionState.getString(R.string.downloadMobileMessagesEncompassUsers), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        } catch (JsonParseException jpex) {
            HandleExceptionAndThrow(jpex, SessionState.getString(R.string.downloadMobileMessagesEncompassUsers), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        } catch (IOException ioex) {
            HandleExceptionAndThrow(ioex, SessionState.getString(R.string.downloadMobileMessagesEncompassUsers), SessionState.getString(R.string.exception_webservicecommerror), SessionState.getString(R.string.exception_serviceunavailable));
        }
        // A null response skips saving and is returned as null, which syncUsers treats as failure.
        if (encompassUsersResponse != null) {
            List<MobileMessageEncompassUser> users = encompassUsersResponse.users;
            if (users.size() > 0) {
                UserDao userDao = new UserDao();
                for (MobileMessageEncompassUser user : users) {
                    userDao.save(user);
                }
            }
        }
        return encompassUsersResponse;
    }

    /**
     * Returns true only when the network is available and downloadUsers returned a response;
     * otherwise nothing is deleted and the stored sync date stays unchanged, so the next call asks
     * again from the same point.
     */
    public final boolean syncUsers() {
        boolean success = false;
        if (getIsNetworkAvailable()) {
            LogSession sessionUser = getCurrentUser();
            MobileMessageEncompassUsersResponse response = null;
            SharedPreferences sharedPref = SessionState.appContext.getSharedPreferences(SessionState.getString(R.string.sharedpreferencefile), 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            DateTimeFormatter jsFormat = DateFormats.UTC_TIMESTAMP_PARSER;
            try {
                // Text stored by an earlier successful run in UTC_TIMESTAMP_PARSER's format; on
                // the first run it is absent and null is passed as the check date.
                String lastSyncJS = sharedPref.getString("MobileMessageEncompassUserSyncDateUtc", null);
                DateTime lastCheckDate = null;
                if (lastSyncJS != null) {
                    lastCheckDate = jsFormat.parseDateTime(lastSyncJS);
                }
                response = downloadUsers(sessionUser, lastCheckDate);
                success = response != null;
            } catch (Exception e) {
                HandleException(e);
            }
            if (success) {
                List<String> userIds = response.userIds;
                UserDao userDao = new UserDao();
                ArrayList<MobileMessageEncompassUser> users = new ArrayList<MobileMessageEncompassUser>();
                userDao.openDatabase();
                // Collects every locally stored user before deciding deletions, reading each
                // column with a default value.
                Cursor cursor = userDao.rawQuery(UserDao.userQuery, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            String userId = app.data.dao.ColumnValues.getString(cursor, UserDao.UserColumn.UserId,
                                    "00000000-0000-0000-0000-000000000000");
                            String firstName = app.data.dao.ColumnValues.getString(cursor, UserDao.UserColumn.FirstName, "");
                            String lastName = app.data.dao.ColumnValues.getString(cursor, UserDao.UserColumn.LastName, "");
                            users.add(new MobileMessageEncompassUser(userId, firstName, lastName));
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
                // A local user is removed when its id is absent from response.userIds, e.g. local
                // A, B, C with server ids A, C deletes only B; contains is a linear scan, so cost
                // grows with both list sizes.
                ArrayList<MobileMessageEncompassUser> usersToDelete = new ArrayList<MobileMessageEncompassUser>();
                for (MobileMessageEncompassUser user : users) {
                    if (!userIds.contains(user.getUserId())) {
                        usersToDelete.add(user);
                    }
                }
                UserDao deleteDao = new UserDao();
                Iterator<MobileMessageEncompassUser> iterator = usersToDelete.iterator();
                while (iterator.hasNext()) {
                    deleteDao.execute("delete from MobileMessageEncompassUser where UserId=?",
                            new String[]{iterator.next().getUserId()});
                }
                // Written only after the deletions run, and commit writes synchronously, so the
                // saved time becomes the lastCheckDate of the next sync.
                editor.putString("MobileMessageEncompassUserSyncDateUtc", jsFormat.print(response.syncDateUtc));
                editor.commit();
            }
        }
        return success;
    }
}
