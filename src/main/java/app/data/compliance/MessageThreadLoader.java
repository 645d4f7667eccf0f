/*
 * Loads one ThreadSummary per row of the grouped-by-thread message query for the session's driver.
 * Each summary pairs the row's group id and thread id, wrapped in a MobileMessageThreadQuery, with
 * that thread's message count.
 */
package app.data.compliance;

import android.database.Cursor;

import app.data.dao.ColumnValues;

import app.data.dao.MobileMessageTable;
import responses.MobileMessageThreadQuery;
import responses.ThreadSummary;

import java.util.ArrayList;

import app.logs.LogSession;

public final class MessageThreadLoader {
    public final LogSession session;

    public MessageThreadLoader(LogSession session) {
        this.session = session;
    }

    public final ArrayList<ThreadSummary> getMessageThreads() {
        MobileMessageTable mobileMessageTable = new MobileMessageTable(session);
        ArrayList<ThreadSummary> messagesThreads = new ArrayList<>();
        // The database is opened before rawQuery runs on it.
        mobileMessageTable.openDatabase();
        // The driver's employee id fills both query arguments.
        Cursor cursor = mobileMessageTable.rawQuery(
                MobileMessageTable.QUERY_GROUPED_BY_THREAD,
                new String[]{session.driver.employeeId, session.driver.employeeId}
        );
        // A null cursor, or one with no rows, leaves the list empty.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Each column read passes a fallback value to ColumnValues.
                    String groupId = ColumnValues.getString(cursor, MobileMessageTable.GroupedColumn.GroupId, "00000000-0000-0000-0000-000000000000");
                    int threadId = ColumnValues.getInt(cursor, MobileMessageTable.GroupedColumn.ThreadId, 0);
                    int messageCount = ColumnValues.getInt(cursor, MobileMessageTable.GroupedColumn.MessageCount, 0);
                    MobileMessageThreadQuery messageThreadQuery = new MobileMessageThreadQuery(groupId, threadId);
                    ThreadSummary threadSummary = new ThreadSummary(messageThreadQuery, messageCount);
                    messagesThreads.add(threadSummary);
                    // Advancing is what lets isAfterLast end the loop; without it the first row
                    // would repeat forever.
                    cursor.moveToNext();
                }
            }
            // The cursor is closed whether or not it had rows.
            cursor.close();
        }

        return messagesThreads;
    }
}
