/*
 * Maps the session driver's EmployeeRule to rows of the [EmployeeRule] table and back. The key
 * lookup and the stored EmployeeId both use the session driver's employeeId, never a value from
 * the rule, so the session's driver decides which row a rule belongs to. Type holders are stored
 * as integer codes and may be written as null. The extra rulesets are stored as one
 * comma-separated string of codes. fromCursor rebuilds each holder from its code with 0 as
 * fallback.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import app.data.compliance.EmployeeLogDataProxy;
import app.logs.LogSession;
import app.rules.DataProfile;
import app.rules.DriverType;
import app.rules.ExemptLogType;
import app.rules.RulesetType;
import app.rules.TimeZoneHolder;
import com.milafen.kmbapi.proxydata.EmployeeRule;
import com.milafen.kmbapi.proxydata.ProxyBase;

/**
 * DAO of the [EmployeeRule] table: the hours-of-service rule set of each employee (EmployeeId,
 * the session driver's id when saved), downloaded at log-in.
 */
public final class EmployeeRuleQuery extends EmployeeLogDataProxy<EmployeeRule> {
    /** Args: employee id. */
    public static final String selectByEmployeeIdQuery = "select " + ColumnValues.selectColumns(Column.class, "EmployeeRule")
            + " from [EmployeeRule] where [EmployeeId] = ? order by [Key] desc";

    /**
     * Only its driver's employeeId is used, in getKeyArgs and toContentValues.
     */
    public final LogSession session;

    public EmployeeRuleQuery(LogSession session) {
        super(EmployeeRule.class);
        this.session = session;
        this.tableName = "EmployeeRule";
    }

    /**
     * Matches rows by EmployeeId alone, with the one argument from getKeyArgs.
     * selectByEmployeeIdQuery uses the same match but lists the highest Key first.
     */
    @Override
    public String getKeyQuery() {
        return "select [Key] from [EmployeeRule] where [EmployeeId] = ?";
    }

    /**
     * Ignores the item: whichever rule is being saved, the lookup uses the session driver's
     * employeeId.
     */
    @Override
    public String[] getKeyArgs(ProxyBase item) {
        return new String[]{session.driver.employeeId};
    }

    /** Column names of the [EmployeeRule] table. */
    public enum Column {
        Key, IsShortHaulException, Is34HourResetAllowed, DrivingStartDistanceMiles, DrivingStopTimeMinutes, IsHaulingExplosivesAllowed, IsHaulingExplosivesDefault, IsOperatesSpecificVehiclesForOilField, IsPersonalConveyanceAllowed, IsHyrailAllowed, IsNonRegDrivingAllowed, IsMobileExemptLogAllowed, IsExemptFrom30MinBreakRequirement, IsPersonalConveyanceLimited, PersonalConveyanceDistanceLimit, PersonalConveyanceTimeLimit, DistanceUnits, ExemptFromEldUse, ExemptFromEldUseComment, DriveStartSpeed, MandateDrivingStopTimeMinutes, YardMoveAllowed, EmployeeId, HomeTerminalTimeZone, DriverType, RulesetType, DataProfile, ExemptLogType, InternationalCDRuleset, InternationalUSRuleset, AdditionalRulesets, HoursOfServiceSource, DriverManagementProfile
    }
    /**
     * Key is left out. The two PersonalConveyance limits go through put and are read back with the
     * OrNull getters, so a missing limit is not turned into 0 by the reader.
     */
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EmployeeRule value = (EmployeeRule) item;
        ContentValues values = new ContentValues();
        ColumnValues.putBoolean(values, Column.IsShortHaulException, value.getIsShortHaulException());
        ColumnValues.putBoolean(values, Column.Is34HourResetAllowed, value.getIs34HourResetAllowed());
        ColumnValues.putFloat(values, Column.DrivingStartDistanceMiles, value.getDrivingStartDistanceMiles());
        ColumnValues.putInt(values, Column.DrivingStopTimeMinutes, value.getDrivingStopTimeMinutes());
        ColumnValues.putBoolean(values, Column.IsHaulingExplosivesAllowed, value.getIsHaulingExplosivesAllowed());
        ColumnValues.putBoolean(values, Column.IsHaulingExplosivesDefault, value.getIsHaulingExplosivesDefault());
        ColumnValues.putBoolean(values, Column.IsOperatesSpecificVehiclesForOilField, value.getIsOperatesSpecificVehiclesForOilField());
        ColumnValues.putBoolean(values, Column.IsPersonalConveyanceAllowed, value.getIsPersonalConveyanceAllowed());
        ColumnValues.putBoolean(values, Column.IsHyrailAllowed, value.getIsHyrailAllowed());
        ColumnValues.putBoolean(values, Column.IsNonRegDrivingAllowed, value.getIsNonRegDrivingAllowed());
        ColumnValues.putBoolean(values, Column.IsMobileExemptLogAllowed, value.getIsMobileExemptLogAllowed());
        ColumnValues.putBoolean(values, Column.IsExemptFrom30MinBreakRequirement, value.getIsExemptFrom30MinBreakRequirement());
        ColumnValues.putBoolean(values, Column.IsPersonalConveyanceLimited, value.getIsPersonalConveyanceLimited());
        ColumnValues.put(values, Column.PersonalConveyanceDistanceLimit, value.getPersonalConveyanceDistanceLimit());
        ColumnValues.put(values, Column.PersonalConveyanceTimeLimit, value.getPersonalConveyanceTimeLimit());
        ColumnValues.put(values, Column.DistanceUnits, value.getDistanceUnits());
        ColumnValues.putBoolean(values, Column.ExemptFromEldUse, value.getExemptFromEldUse());
        ColumnValues.put(values, Column.ExemptFromEldUseComment, value.getExemptFromEldUseComment());
        ColumnValues.putInt(values, Column.DriveStartSpeed, value.getDriveStartSpeed());
        ColumnValues.putInt(values, Column.MandateDrivingStopTimeMinutes, value.getMandateDrivingStopTimeMinutes());
        ColumnValues.putBoolean(values, Column.YardMoveAllowed, value.getYardMoveAllowed());
        // EmployeeId comes from the session, so a rule object is stored under the current driver
        // whoever it was downloaded for.
        ColumnValues.put(values, Column.EmployeeId, session.driver.employeeId);
        // Each type holder is checked for null and passes null instead of a code when absent. For
        // example, a null DriverType writes null, while a DriverType with code 2 writes 2.
        ColumnValues.put(values, Column.HomeTerminalTimeZone, value.getHomeTerminalTimeZone() == null ? null : value.getHomeTerminalTimeZone().code);
        ColumnValues.put(values, Column.DriverType, value.getDriverType() == null ? null : value.getDriverType().code);
        ColumnValues.put(values, Column.RulesetType, value.getRulesetType() == null ? null : value.getRulesetType().code);
        ColumnValues.put(values, Column.DataProfile, value.getDataProfile() == null ? null : value.getDataProfile().code);
        ColumnValues.put(values, Column.ExemptLogType, value.getExemptLogType() == null ? null : value.getExemptLogType().code);
        ColumnValues.put(values, Column.InternationalCDRuleset, value.getInternationalCDRuleset() == null ? null : value.getInternationalCDRuleset().code);
        ColumnValues.put(values, Column.HoursOfServiceSource, value.getHoursOfServiceSource() == null ? null : value.getHoursOfServiceSource().code);
        ColumnValues.put(values, Column.DriverManagementProfile, value.getDriverManagementProfile() == null ? null : value.getDriverManagementProfile().code); // the exemption (EmployeeRuleHelper)
        ColumnValues.put(values, Column.InternationalUSRuleset, value.getInternationalUSRuleset() == null ? null : value.getInternationalUSRuleset().code);
        // Joins the codes with commas and no leading comma: codes 5 and 7 give "5,7". A null or
        // empty array gives "", which fromCursor turns back into an empty array.
        StringBuilder additional = new StringBuilder();
        for (RulesetType r : value.getAdditionalRulesets() == null ? new RulesetType[0] : value.getAdditionalRulesets()) {
            additional.append(additional.length() == 0 ? "" : ",").append(r.code);
        }
        ColumnValues.put(values, Column.AdditionalRulesets, additional.toString());
        return values;
    }

    /**
     * Builds a new EmployeeRule from the current row. Every type holder is constructed from the
     * stored code with 0 as fallback, so none of them is null after a load, even where null was
     * saved.
     */
    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EmployeeRule value = newInstance();
        value.setPrimaryKey(ColumnValues.getKey(cursor, Column.Key));
        value.setIsShortHaulException(ColumnValues.getBoolean(cursor, Column.IsShortHaulException, false));
        value.setIs34HourResetAllowed(ColumnValues.getBoolean(cursor, Column.Is34HourResetAllowed, false));
        value.setDrivingStartDistanceMiles(ColumnValues.getFloat(cursor, Column.DrivingStartDistanceMiles, 0f));
        value.setDrivingStopTimeMinutes(ColumnValues.getInt(cursor, Column.DrivingStopTimeMinutes, 0));
        value.setIsHaulingExplosivesAllowed(ColumnValues.getBoolean(cursor, Column.IsHaulingExplosivesAllowed, false));
        value.setIsHaulingExplosivesDefault(ColumnValues.getBoolean(cursor, Column.IsHaulingExplosivesDefault, false));
        value.setIsOperatesSpecificVehiclesForOilField(ColumnValues.getBoolean(cursor, Column.IsOperatesSpecificVehiclesForOilField, false));
        value.setIsPersonalConveyanceAllowed(ColumnValues.getBoolean(cursor, Column.IsPersonalConveyanceAllowed, false));
        value.setIsHyrailAllowed(ColumnValues.getBoolean(cursor, Column.IsHyrailAllowed, false));
        value.setIsNonRegDrivingAllowed(ColumnValues.getBoolean(cursor, Column.IsNonRegDrivingAllowed, false));
        value.setIsMobileExemptLogAllowed(ColumnValues.getBoolean(cursor, Column.IsMobileExemptLogAllowed, false));
        value.setIsExemptFrom30MinBreakRequirement(ColumnValues.getBoolean(cursor, Column.IsExemptFrom30MinBreakRequirement, false));
        value.setIsPersonalConveyanceLimited(ColumnValues.getBoolean(cursor, Column.IsPersonalConveyanceLimited, false));
        // These two use the OrNull getters, so a missing limit stays null instead of taking a
        // fallback number.
        value.setPersonalConveyanceDistanceLimit(ColumnValues.getFloatOrNull(cursor, Column.PersonalConveyanceDistanceLimit));
        value.setPersonalConveyanceTimeLimit(ColumnValues.getIntOrNull(cursor, Column.PersonalConveyanceTimeLimit));
        value.setDistanceUnits(ColumnValues.getString(cursor, Column.DistanceUnits, null));
        value.setExemptFromEldUse(ColumnValues.getBoolean(cursor, Column.ExemptFromEldUse, false));
        value.setExemptFromEldUseComment(ColumnValues.getString(cursor, Column.ExemptFromEldUseComment, null));
        value.setDriveStartSpeed(ColumnValues.getInt(cursor, Column.DriveStartSpeed, 0));
        value.setMandateDrivingStopTimeMinutes(ColumnValues.getInt(cursor, Column.MandateDrivingStopTimeMinutes, 0));
        value.setYardMoveAllowed(ColumnValues.getBoolean(cursor, Column.YardMoveAllowed, false));
        value.setHomeTerminalTimeZone(new TimeZoneHolder(ColumnValues.getInt(cursor, Column.HomeTerminalTimeZone, 0)));
        value.setDriverType(new DriverType(ColumnValues.getInt(cursor, Column.DriverType, 0)));
        value.setRulesetType(new RulesetType(ColumnValues.getInt(cursor, Column.RulesetType, 0)));
        value.setDataProfile(new DataProfile(ColumnValues.getInt(cursor, Column.DataProfile, 0)));
        value.setExemptLogType(new ExemptLogType(ColumnValues.getInt(cursor, Column.ExemptLogType, 0)));
        value.setInternationalCDRuleset(new RulesetType(ColumnValues.getInt(cursor, Column.InternationalCDRuleset, 0)));
        // The stored integer indexes LogMode.values(), so it must lie between 0 and the constant
        // count minus one, or ArrayIndexOutOfBoundsException is thrown. Reordering LogMode changes
        // which mode a stored value means.
        value.setHoursOfServiceSource(app.rules.LogMode.values()[ColumnValues.getInt(cursor, Column.HoursOfServiceSource, 0)]); // the log mode: ELD, time sheet or none
        value.setDriverManagementProfile(new app.rules.ExemptionRule(ColumnValues.getInt(cursor, Column.DriverManagementProfile, 0)));
        value.setInternationalUSRuleset(new RulesetType(ColumnValues.getInt(cursor, Column.InternationalUSRuleset, 0)));
        // The "" fallback makes a missing column give an empty array. The isEmpty test is needed
        // because "".split(",") returns one empty string, which Integer.parseInt would reject with
        // NumberFormatException.
        String additional = ColumnValues.getString(cursor, Column.AdditionalRulesets, "");
        RulesetType[] rulesets = new RulesetType[additional.isEmpty() ? 0 : additional.split(",").length];
        for (int i = 0; i < rulesets.length; i++) {
            // Each piece is parsed as an int, so "5,7" gives RulesetType(5) and RulesetType(7),
            // and a non-numeric piece throws NumberFormatException. The string is split again on
            // every pass.
            rulesets[i] = new RulesetType(Integer.parseInt(additional.split(",")[i]));
        }
        value.setAdditionalRulesets(rulesets);
        return value;
    }

}
