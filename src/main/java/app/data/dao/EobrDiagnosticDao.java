/*
 * Maps EobrDiagnosticCommand objects to rows of the EobrDiagnosticCommand table and back.
 * toContentValues writes every column except Key, fromCursor reads them all, and CompletedDate
 * uses DB_DATE_TIME_FORMAT both ways. getKeyQuery and getKeyArgs locate a stored command by its
 * DmoCommandId. The two queries split commands on whether CompletedDate is NULL.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.compliance.Repository;

import com.milafen.kmbapi.controller.utility.DateFormats;
import com.milafen.kmbapi.proxydata.EobrDiagnosticCommand;
import com.milafen.kmbapi.proxydata.ProxyBase;

/**
 * DAO of the [EobrDiagnosticCommand] table: diagnostic commands the server sent for an ELD
 * (EobrSerialNumber), one row per DmoCommandId. A command is pending until it has a
 * CompletedDate; its Result is then sent back to the server.
 */
public final class EobrDiagnosticDao extends Repository<EobrDiagnosticCommand> {
    private static final String SELECT = "select " + ColumnValues.selectColumns(Column.class, "EobrDiagnosticCommand") + " from [EobrDiagnosticCommand]";
    /** Args: ELD serial number: its pending commands. */
    public static final String QUERY_BY_SERIAL = SELECT + " where [EobrSerialNumber] = ? and [CompletedDate] is null order by [Key]";
    /** No args: the completed commands. */
    public static final String QUERY_WITH_RESULTS = SELECT + " where [CompletedDate] is not null order by [Key]";

    public EobrDiagnosticDao() {
        super(EobrDiagnosticCommand.class);
        this.tableName = "EobrDiagnosticCommand";
    }

    /** Column names of the [EobrDiagnosticCommand] table. */
    public enum Column {
        Key, DmoCommandId, Command, EobrSerialNumber, Result, CompletedDate
    }

    @Override
    public String getKeyQuery() {
        // DmoCommandId is the look-up value. getKeyArgs binds it to the one "?", so a command is
        // matched by that id and not by Key.
        return "select [Key] from [EobrDiagnosticCommand] where [DmoCommandId] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        return new String[]{((EobrDiagnosticCommand) item).getDmoCommandId()};
    }

    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EobrDiagnosticCommand command = (EobrDiagnosticCommand) item;
        ContentValues values = new ContentValues();
        ColumnValues.put(values, Column.DmoCommandId, command.getDmoCommandId());
        ColumnValues.put(values, Column.Command, command.getCommand());
        ColumnValues.put(values, Column.EobrSerialNumber, command.getEobrSerialNumber());
        ColumnValues.put(values, Column.Result, command.getResult());
        // Setting a CompletedDate moves the row out of QUERY_BY_SERIAL and into
        // QUERY_WITH_RESULTS, since those queries filter on this column being NULL or not.
        ColumnValues.putDate(values, Column.CompletedDate, command.getCompletedDate(), DateFormats.DB_DATE_TIME_FORMAT);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EobrDiagnosticCommand command = newInstance();
        command.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        command.setDmoCommandId(ColumnValues.getString(cursor, Column.DmoCommandId, null));
        command.setCommand(ColumnValues.getString(cursor, Column.Command, null));
        command.setEobrSerialNumber(ColumnValues.getString(cursor, Column.EobrSerialNumber, null));
        command.setResult(ColumnValues.getString(cursor, Column.Result, null));
        // Parsed with the format toContentValues writes it in. Changing one without the other
        // breaks reading of stored dates.
        command.setCompletedDate(ColumnValues.getDate(cursor, Column.CompletedDate, DateFormats.DB_DATE_TIME_FORMAT));
        return command;
    }
}
