package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import androidx.appcompat.view.menu.c_2;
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
    public static final String selectByEmployeeIdQuery = "select " + c_2.i(Column.class, "EmployeeRule")
            + " from [EmployeeRule] where [EmployeeId] = ? order by [Key] desc";

    public final LogSession session;

    public EmployeeRuleQuery(LogSession session) {
        super(EmployeeRule.class);
        this.session = session;
        this.tableName = "EmployeeRule";
    }

    @Override
    public String getKeyQuery() {
        return "select [Key] from [EmployeeRule] where [EmployeeId] = ?";
    }

    @Override
    public String[] getKeyArgs(ProxyBase item) {
        return new String[]{session.driver.employeeId};
    }

    /** Column names of the [EmployeeRule] table. */
    public enum Column {
        Key, IsShortHaulException, Is34HourResetAllowed, DrivingStartDistanceMiles, DrivingStopTimeMinutes, IsHaulingExplosivesAllowed, IsHaulingExplosivesDefault, IsOperatesSpecificVehiclesForOilField, IsPersonalConveyanceAllowed, IsHyrailAllowed, IsNonRegDrivingAllowed, IsMobileExemptLogAllowed, IsExemptFrom30MinBreakRequirement, IsPersonalConveyanceLimited, PersonalConveyanceDistanceLimit, PersonalConveyanceTimeLimit, DistanceUnits, ExemptFromEldUse, ExemptFromEldUseComment, DriveStartSpeed, MandateDrivingStopTimeMinutes, YardMoveAllowed, EmployeeId, HomeTerminalTimeZone, DriverType, RulesetType, DataProfile, ExemptLogType, InternationalCDRuleset, InternationalUSRuleset, AdditionalRulesets, HoursOfServiceSource, DriverManagementProfile
    }
    @Override
    public ContentValues toContentValues(ProxyBase item) {
        EmployeeRule value = (EmployeeRule) item;
        ContentValues values = new ContentValues();
        c_2.s(values, Column.IsShortHaulException, value.getIsShortHaulException());
        c_2.s(values, Column.Is34HourResetAllowed, value.getIs34HourResetAllowed());
        c_2.m(values, Column.DrivingStartDistanceMiles, value.getDrivingStartDistanceMiles());
        c_2.n(values, Column.DrivingStopTimeMinutes, value.getDrivingStopTimeMinutes());
        c_2.s(values, Column.IsHaulingExplosivesAllowed, value.getIsHaulingExplosivesAllowed());
        c_2.s(values, Column.IsHaulingExplosivesDefault, value.getIsHaulingExplosivesDefault());
        c_2.s(values, Column.IsOperatesSpecificVehiclesForOilField, value.getIsOperatesSpecificVehiclesForOilField());
        c_2.s(values, Column.IsPersonalConveyanceAllowed, value.getIsPersonalConveyanceAllowed());
        c_2.s(values, Column.IsHyrailAllowed, value.getIsHyrailAllowed());
        c_2.s(values, Column.IsNonRegDrivingAllowed, value.getIsNonRegDrivingAllowed());
        c_2.s(values, Column.IsMobileExemptLogAllowed, value.getIsMobileExemptLogAllowed());
        c_2.s(values, Column.IsExemptFrom30MinBreakRequirement, value.getIsExemptFrom30MinBreakRequirement());
        c_2.s(values, Column.IsPersonalConveyanceLimited, value.getIsPersonalConveyanceLimited());
        c_2.p(values, Column.PersonalConveyanceDistanceLimit, value.getPersonalConveyanceDistanceLimit());
        c_2.p(values, Column.PersonalConveyanceTimeLimit, value.getPersonalConveyanceTimeLimit());
        c_2.p(values, Column.DistanceUnits, value.getDistanceUnits());
        c_2.s(values, Column.ExemptFromEldUse, value.getExemptFromEldUse());
        c_2.p(values, Column.ExemptFromEldUseComment, value.getExemptFromEldUseComment());
        c_2.n(values, Column.DriveStartSpeed, value.getDriveStartSpeed());
        c_2.n(values, Column.MandateDrivingStopTimeMinutes, value.getMandateDrivingStopTimeMinutes());
        c_2.s(values, Column.YardMoveAllowed, value.getYardMoveAllowed());
        c_2.p(values, Column.EmployeeId, session.driver.employeeId);
        c_2.p(values, Column.HomeTerminalTimeZone, value.getHomeTerminalTimeZone() == null ? null : value.getHomeTerminalTimeZone().code);
        c_2.p(values, Column.DriverType, value.getDriverType() == null ? null : value.getDriverType().code);
        c_2.p(values, Column.RulesetType, value.getRulesetType() == null ? null : value.getRulesetType().code);
        c_2.p(values, Column.DataProfile, value.getDataProfile() == null ? null : value.getDataProfile().code);
        c_2.p(values, Column.ExemptLogType, value.getExemptLogType() == null ? null : value.getExemptLogType().code);
        c_2.p(values, Column.InternationalCDRuleset, value.getInternationalCDRuleset() == null ? null : value.getInternationalCDRuleset().code);
        c_2.p(values, Column.HoursOfServiceSource, value.getHoursOfServiceSource() == null ? null : value.getHoursOfServiceSource().code);
        c_2.p(values, Column.DriverManagementProfile, value.getDriverManagementProfile() == null ? null : value.getDriverManagementProfile().code); // the exemption (EmployeeRuleHelper)
        c_2.p(values, Column.InternationalUSRuleset, value.getInternationalUSRuleset() == null ? null : value.getInternationalUSRuleset().code);
        StringBuilder additional = new StringBuilder();
        for (RulesetType r : value.getAdditionalRulesets() == null ? new RulesetType[0] : value.getAdditionalRulesets()) {
            additional.append(additional.length() == 0 ? "" : ",").append(r.code);
        }
        c_2.p(values, Column.AdditionalRulesets, additional.toString());
        return values;
    }

    @Override
    public ProxyBase fromCursor(Cursor cursor) {
        EmployeeRule value = newInstance();
        value.setPrimaryKey(c_2.v(cursor, Column.Key));
        value.setIsShortHaulException(c_2.F(cursor, Column.IsShortHaulException, false));
        value.setIs34HourResetAllowed(c_2.F(cursor, Column.Is34HourResetAllowed, false));
        value.setDrivingStartDistanceMiles(c_2.t(cursor, Column.DrivingStartDistanceMiles, 0f));
        value.setDrivingStopTimeMinutes(c_2.u(cursor, Column.DrivingStopTimeMinutes, 0));
        value.setIsHaulingExplosivesAllowed(c_2.F(cursor, Column.IsHaulingExplosivesAllowed, false));
        value.setIsHaulingExplosivesDefault(c_2.F(cursor, Column.IsHaulingExplosivesDefault, false));
        value.setIsOperatesSpecificVehiclesForOilField(c_2.F(cursor, Column.IsOperatesSpecificVehiclesForOilField, false));
        value.setIsPersonalConveyanceAllowed(c_2.F(cursor, Column.IsPersonalConveyanceAllowed, false));
        value.setIsHyrailAllowed(c_2.F(cursor, Column.IsHyrailAllowed, false));
        value.setIsNonRegDrivingAllowed(c_2.F(cursor, Column.IsNonRegDrivingAllowed, false));
        value.setIsMobileExemptLogAllowed(c_2.F(cursor, Column.IsMobileExemptLogAllowed, false));
        value.setIsExemptFrom30MinBreakRequirement(c_2.F(cursor, Column.IsExemptFrom30MinBreakRequirement, false));
        value.setIsPersonalConveyanceLimited(c_2.F(cursor, Column.IsPersonalConveyanceLimited, false));
        value.setPersonalConveyanceDistanceLimit(c_2.x(cursor, Column.PersonalConveyanceDistanceLimit));
        value.setPersonalConveyanceTimeLimit(c_2.y(cursor, Column.PersonalConveyanceTimeLimit));
        value.setDistanceUnits(c_2.B(cursor, Column.DistanceUnits, null));
        value.setExemptFromEldUse(c_2.F(cursor, Column.ExemptFromEldUse, false));
        value.setExemptFromEldUseComment(c_2.B(cursor, Column.ExemptFromEldUseComment, null));
        value.setDriveStartSpeed(c_2.u(cursor, Column.DriveStartSpeed, 0));
        value.setMandateDrivingStopTimeMinutes(c_2.u(cursor, Column.MandateDrivingStopTimeMinutes, 0));
        value.setYardMoveAllowed(c_2.F(cursor, Column.YardMoveAllowed, false));
        value.setHomeTerminalTimeZone(new TimeZoneHolder(c_2.u(cursor, Column.HomeTerminalTimeZone, 0)));
        value.setDriverType(new DriverType(c_2.u(cursor, Column.DriverType, 0)));
        value.setRulesetType(new RulesetType(c_2.u(cursor, Column.RulesetType, 0)));
        value.setDataProfile(new DataProfile(c_2.u(cursor, Column.DataProfile, 0)));
        value.setExemptLogType(new ExemptLogType(c_2.u(cursor, Column.ExemptLogType, 0)));
        value.setInternationalCDRuleset(new RulesetType(c_2.u(cursor, Column.InternationalCDRuleset, 0)));
        value.setHoursOfServiceSource(app.rules.LogMode.values()[c_2.u(cursor, Column.HoursOfServiceSource, 0)]); // the log mode: ELD, time sheet or none
        value.setDriverManagementProfile(new app.rules.ExemptionRule(c_2.u(cursor, Column.DriverManagementProfile, 0)));
        value.setInternationalUSRuleset(new RulesetType(c_2.u(cursor, Column.InternationalUSRuleset, 0)));
        String additional = c_2.B(cursor, Column.AdditionalRulesets, "");
        RulesetType[] rulesets = new RulesetType[additional.isEmpty() ? 0 : additional.split(",").length];
        for (int i = 0; i < rulesets.length; i++) {
            rulesets[i] = new RulesetType(Integer.parseInt(additional.split(",")[i]));
        }
        value.setAdditionalRulesets(rulesets);
        return value;
    }

}
