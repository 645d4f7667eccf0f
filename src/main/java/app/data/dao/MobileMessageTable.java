/*
 * Maps mobile messages to and from rows of the MobileMessage table and holds the SQL used to read
 * them back. toContentValues turns a message into column values, reusing the stored row's key
 * found by MobileMessageId. fromCursor rebuilds a message from a row, filling defaults for missing
 * values. Both go through the MobileMessageColumn names, so the writer, the reader and the select
 * lists built from that enum must stay in step.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;
import app.logs.LogSession;
import app.rules.EventOrigin;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.MobileMessage;
import com.milafen.kmbapi.proxydata.ProxyBase;

public final class MobileMessageTable extends Repository {

    /**
     * Both placeholders take the same user id, so rows where the user is sender or recipient come
     * back grouped by GroupId, newest first within each group.
     */
    public static final String QUERY_BY_SENDER_OR_RECIPIENT =
            "select " + ColumnValues.selectColumns(MobileMessageColumn.class, "MobileMessage") +
                    " from MobileMessage" +
                    " where SenderId = ? or RecipientId = ?" +
                    " order by GroupId, CreateDateUtc desc";
    /**
     * Unsubmitted rows whose MessageSourceEnum is 1 or 3; getUnsubmittedQuery hands out this
     * query.
     */
    public static final String QUERY_UNSUBMITTED_FROM_SOURCES =
            "select " + ColumnValues.selectColumns(MobileMessageColumn.class, "MobileMessage") +
                    " from MobileMessage" +
                    " where MessageSourceEnum IN (1, 3) and IsSubmitted = 0";
    /**
     * Same as the sender-or-recipient query but limited to one group, so the third argument is the
     * GroupId.
     */
    public static final String QUERY_BY_SENDER_RECIPIENT_GROUP =
            "select " + ColumnValues.selectColumns(MobileMessageColumn.class, "MobileMessage") +
                    " from MobileMessage" +
                    " where (SenderId = ? or RecipientId = ?) and GroupId = ?" +
                    " order by CreateDateUtc desc";
    /**
     * Returns one row per GroupId and ThreadId pair with its row count; read its columns through
     * GroupedColumn, not MobileMessageColumn.
     */
    public static final String QUERY_GROUPED_BY_THREAD =
            "select " + GroupedColumn.GroupId.columnName + ", " + GroupedColumn.ThreadId.columnName +
                    ", COUNT(1) AS " + GroupedColumn.MessageCount.columnName +
                    " from MobileMessage" +
                    " where SenderId = ? or RecipientId = ?" +
                    " GROUP BY GroupId, ThreadId";

    /**
     * Unlike the unsubmitted query, this and the next one take sources 0 and 2, and only rows that
     * already carry a delivered date (or, below, a read date).
     */
    public static final String QUERY_DELIVERED_UNSUBMITTED =
            "select " + ColumnValues.selectColumns(MobileMessageColumn.class, "MobileMessage") +
                    " from MobileMessage" +
                    " where IsSubmitted = 0 and MessageSourceEnum IN (0, 2) and DeliveredDateUtc is not null";
    public static final String QUERY_READ_UNSUBMITTED =
            "select " + ColumnValues.selectColumns(MobileMessageColumn.class, "MobileMessage") +
                    " from MobileMessage" +
                    " where IsSubmitted = 0 and MessageSourceEnum IN (0, 2) and ReadDateUtc is not null";


    /**
     * toString returns the column name, so a constant can be used directly where a column name
     * string is expected.
     */
    public enum MobileMessageColumn {
        Key("Key"),
        MobileMessageId("MobileMessageId"),
        GroupId("GroupId"),
        ThreadId("ThreadId"),
        MessageSourceEnum("MessageSourceEnum"),
        SenderId("SenderId"),
        RecipientId("RecipientId"),
        Subject("Subject"),
        Body("Body"),
        CreateDateUtc("CreateDateUtc"),
        DeliveredDateUtc("DeliveredDateUtc"),
        ReadDateUtc("ReadDateUtc"),
        IsSubmitted("IsSubmitted"),
        SenderName("SenderName"),
        RecipientName("RecipientName");

        public final String columnName;
        MobileMessageColumn(String columnName) { this.columnName = columnName; }
        @Override public String toString() { return this.columnName; }
    }

    /** Columns of the per-thread message count query. */
    public enum GroupedColumn {
        GroupId("GroupId"),
        ThreadId("ThreadId"),
        MessageCount("MessageCount");

        public final String columnName;
        GroupedColumn(String columnName) { this.columnName = columnName; }
        @Override public String toString() { return this.columnName; }
    }


    /**
     * Passing MobileMessage.class is what lets newInstance in fromCursor build a MobileMessage.
     */
    public MobileMessageTable(LogSession logSession) {
        super(MobileMessage.class);
        tableName = "MobileMessage";
    }

    /**
     * Besides building the values, this sets the primary key on the given message when a row with
     * its MobileMessageId already exists. Key itself is never put into the values.
     */
    @Override
    public ContentValues toContentValues(ProxyBase object) {
        MobileMessage mobilemessage = (MobileMessage) object;
        ContentValues contentValues = new ContentValues();
        // Reuse the key of an already stored row with the same id
        Long key = findPrimaryKey(new String[]{mobilemessage.getMobileMessageId()});
        if (key != null) { mobilemessage.setPrimaryKey(key); }

        ColumnValues.put(contentValues, MobileMessageColumn.MobileMessageId, mobilemessage.getMobileMessageId());
        ColumnValues.put(contentValues, MobileMessageColumn.GroupId, mobilemessage.getGroupId());

        ColumnValues.putInt(contentValues, MobileMessageColumn.ThreadId, mobilemessage.getThreadId());
        // The enum is stored by its code; fromCursor maps the code back through
        // EventOrigin.BY_CODE, so codes must stay stable.
        ColumnValues.putInt(contentValues, MobileMessageColumn.MessageSourceEnum, mobilemessage.getMessageSourceEnum().code);

        ColumnValues.put(contentValues, MobileMessageColumn.SenderId, mobilemessage.getSenderId());
        ColumnValues.put(contentValues, MobileMessageColumn.RecipientId, mobilemessage.getRecipientId());
        ColumnValues.put(contentValues, MobileMessageColumn.Subject, mobilemessage.getSubject());
        ColumnValues.put(contentValues, MobileMessageColumn.Body, mobilemessage.getBody());

        // Dates are written with DATABASE_FORMAT and read back with DATABASE_PARSER; the two must
        // agree or stored dates will not round-trip.
        ColumnValues.putDateTime(contentValues, MobileMessageColumn.CreateDateUtc, mobilemessage.getCreateDateUtc(), DateFormats.DATABASE_FORMAT);
        ColumnValues.putDateTime(contentValues, MobileMessageColumn.DeliveredDateUtc, mobilemessage.getDeliveredDateUtc(), DateFormats.DATABASE_FORMAT);
        ColumnValues.putDateTime(contentValues, MobileMessageColumn.ReadDateUtc, mobilemessage.getReadDateUtc(), DateFormats.DATABASE_FORMAT);

        // The IsSubmitted = 0 filters in the queries above depend on how putBoolean stores false.
        ColumnValues.putBoolean(contentValues, MobileMessageColumn.IsSubmitted, mobilemessage.isSubmitted());

        // Display names are written here and read back by fromCursor into SenderName and
        // RecipientName.
        ColumnValues.put(contentValues, MobileMessageColumn.SenderName, mobilemessage.getSenderDisplayName());
        ColumnValues.put(contentValues, MobileMessageColumn.RecipientName, mobilemessage.getRecipientDisplayName());

        return contentValues;
    }

    /**
     * Expects a cursor positioned on a row whose select list includes the MobileMessageColumn
     * names, such as the queries above.
     */
    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        MobileMessage mobilemessage = (MobileMessage) newInstance();

        mobilemessage.setPrimaryKey(ColumnValues.getKey(cursor, MobileMessageColumn.Key));

        // Missing id columns get a fixed default string instead of null.
        mobilemessage.setMobileMessageId(ColumnValues.getString(cursor, MobileMessageColumn.MobileMessageId, "00000000-0000-0000-0000-000000000000") );
        mobilemessage.setGroupId(ColumnValues.getString(cursor, MobileMessageColumn.GroupId, "00000000-0000-0000-0000-000000000000") );

        mobilemessage.setThreadId(ColumnValues.getInt(cursor, MobileMessageColumn.ThreadId, 0) );

        // When the column gives no value, the MobileOriginal code is used as the fallback before
        // the lookup.
        int messageSourceEnumValue = ColumnValues.getInt(cursor, MobileMessageColumn.MessageSourceEnum, EventOrigin.MobileOriginal.code);
        mobilemessage.setMessageSourceEnum(EventOrigin.BY_CODE.get(messageSourceEnumValue));
        mobilemessage.setSenderId(ColumnValues.getString(cursor, MobileMessageColumn.SenderId, "00000000-0000-0000-0000-000000000000") );
        mobilemessage.setRecipientId(ColumnValues.getString(cursor, MobileMessageColumn.RecipientId, "00000000-0000-0000-0000-000000000000") );

        // Subject, Body and the two names have no default and stay null when absent.
        mobilemessage.setSubject(ColumnValues.getString(cursor, MobileMessageColumn.Subject, null) );
        mobilemessage.setBody(ColumnValues.getString(cursor, MobileMessageColumn.Body, null) );

        mobilemessage.setCreateDateUtc(ColumnValues.getDateTimeByFormatter(cursor, MobileMessageColumn.CreateDateUtc, DateFormats.DATABASE_PARSER));
        mobilemessage.setDeliveredDateUtc(ColumnValues.getDateTimeByFormatter(cursor, MobileMessageColumn.DeliveredDateUtc, DateFormats.DATABASE_PARSER));
        mobilemessage.setReadDateUtc(ColumnValues.getDateTimeByFormatter(cursor, MobileMessageColumn.ReadDateUtc, DateFormats.DATABASE_PARSER));

        // A missing IsSubmitted reads as false, so such a row counts as not yet submitted.
        mobilemessage.setSubmitted(ColumnValues.getBoolean(cursor, MobileMessageColumn.IsSubmitted, false));

        mobilemessage.setSenderName(ColumnValues.getString(cursor, MobileMessageColumn.SenderName, null) );
        mobilemessage.setRecipientName(ColumnValues.getString(cursor, MobileMessageColumn.RecipientName, null) );

        return mobilemessage;
    }

    @Override
    public String[] getKeyArgs(ProxyBase object) {
        MobileMessage mobilemessage = (MobileMessage) object;
        // The single argument fills the one placeholder of getKeyQuery, so a message's
        // identity is its MobileMessageId.
        return new String[] { mobilemessage.getMobileMessageId() };
    }

    /**
     * Its single placeholder is filled from getKeyArgs, and toContentValues runs the same lookup
     * through findPrimaryKey.
     */
    @Override
    public String getKeyQuery() {
        return "select [Key] from MobileMessage where MobileMessageId = ?";
    }
    /**
     * Only the source 1 and 3 query is returned here; the delivered and read variants are used
     * through their constants.
     */
    public String getUnsubmittedQuery() {
        return QUERY_UNSUBMITTED_FROM_SOURCES;
    }
}
