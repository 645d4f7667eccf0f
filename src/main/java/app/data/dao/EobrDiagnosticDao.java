package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.appcompat.view.menu.c_2;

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
    private static final String SELECT = "select " + c_2.i(Column.class, "EobrDiagnosticCommand") + " from [EobrDiagnosticCommand]";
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
        c_2.p(values, Column.DmoCommandId, command.getDmoCommandId());
        c_2.p(values, Column.Command, command.getCommand());
        c_2.p(values, Column.EobrSerialNumber, command.getEobrSerialNumber());
        c_2.p(values, Column.Result, command.getResult());
        c_2.q(values, Column.CompletedDate, command.getCompletedDate(), DateFormats.DB_DATE_TIME_FORMAT);
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EobrDiagnosticCommand command = newInstance();
        command.setPrimaryKey(c_2.v(cursor, Column.Key));
        command.setDmoCommandId(c_2.B(cursor, Column.DmoCommandId, null));
        command.setCommand(c_2.B(cursor, Column.Command, null));
        command.setEobrSerialNumber(c_2.B(cursor, Column.EobrSerialNumber, null));
        command.setResult(c_2.B(cursor, Column.Result, null));
        command.setCompletedDate(c_2.C(cursor, Column.CompletedDate, DateFormats.DB_DATE_TIME_FORMAT));
        return command;
    }
}
