/*
 * Collects app, device, driver, company, ELD and clock facts into one map and starts an analytics
 * session with it. The constructor loads the current user, the stored ELD configuration, the
 * company settings and an EobrController only when both the session and the reader are non-null.
 * Otherwise those fields stay null and sendSessionStart leaves their keys out. sendSessionStart
 * fills the map in a fixed order and ends by handing it to Pendo.startSession. It reads the
 * session's app version before any null check, so it needs a non-null session.
 */
package app.state;

import android.os.Build;

import app.eld.EobrReader;
import app.eld.mandate.EobrConfigController;
import app.eld.mandate.EobrController;
import app.rules.CodedValue;
import rules.DatabusType;
import app.timesync.DeviceTimeKeeper;
import app.logs.LogSession;

import com.milafen.kmbapi.controller.utility.DeviceIdHelper;
import com.milafen.kmbapi.controller.utility.NetworkUtil;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.EobrConfiguration;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

import sdk.pendo.io.Pendo;

public final class AnalyticsTracker {

    /**
     * Every sendSessionStart call shares this map and it is never cleared, so a key put by an
     * earlier call stays when a later call skips its group.
     */
    public final HashMap properties = new HashMap();

    public final EobrReader eobrSource;

    public final SessionState session;

    public LogSession user;

    public EobrConfiguration eobrConfig;

    public CompanyConfigSettings companyConfig;

    public EobrController odometerSource;

    public AnalyticsTracker(SessionState serviceLocator, EobrReader eobrReader) {

        this.session = serviceLocator;
        this.eobrSource = eobrReader;

        if ((eobrReader != null) & (serviceLocator != null)) {
            this.user = this.session.getCurrentUser();
            this.eobrConfig = new EobrConfigController(this.eobrSource).getStoredConfiguration();
            this.companyConfig = this.session.getCompanyConfig();
            this.odometerSource = new EobrController(this.eobrSource);
        }
    }

    public final void sendSessionStart() {

        HashMap props = this.properties;
        props.put("AppVersion", this.session.getAppVersion());

        String isNetworkAvailable = NetworkUtil.isNetworkAvailable() ? "Yes" : "No";
        props.put("IsNetworkAvailable", isNetworkAvailable);

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it, ignoring case. For
        // example, maker "maker" with model "maker X1" gives "Maker X1", and model "X1" also gives
        // "Maker X1".
        String device = model.toLowerCase().startsWith(manufacturer.toLowerCase())
                ? StringUtils.capitalize(model)
                : StringUtils.capitalize(manufacturer) + " " + model;
        props.put("ModelNumber", device);

        // This is the API level as a string, not the release name.
        String sdk = Build.VERSION.SDK;
        props.put("OSVersion", sdk);

        String isCompliance = DeviceIdHelper.isComplianceTablet() ? "Yes" : "No";
        props.put("IsComplianceTablet", isCompliance);

        Employee driver;
        // UserName is the lowercased username. The three driver keys are set only when a user with
        // a driver is loaded; otherwise UserName may be missing and the session starts with a null
        // first argument.
        if (this.user != null && ((driver = this.user.driver) != null)) {

            String normalizedUsername = driver.getNormalizedUsername();
            props.put("UserName", normalizedUsername);
            props.put("EmployeeId", driver.employeeId);
            props.put("DOTNumber", driver.dotNumber);
        }

        if (this.companyConfig != null) {
            props.put("CompanyName", this.companyConfig.getCompanyName());
            props.put("CompanyCity", this.companyConfig.getCompanyCity());
            props.put("CompanyState", this.companyConfig.getCompanyState());

            String multiUser = this.companyConfig.getMultipleUsersAllowed() ? "Yes" : "No";
            props.put("MultipleUsersAllowed", multiUser);

            CodedValue commMode = this.companyConfig.getEobrCommunicationMode();
            if (commMode != null) {
                props.put("EobrCommunicationMode", commMode.getValue());
            }
        }

        if (this.eobrConfig != null) {
            props.put("VehicleNumber", this.eobrConfig.getVehicleNumber());
            props.put("EobrFirmware", this.eobrConfig.getFirmwareVersion());
            props.put("EobrSerialNumber", this.eobrConfig.getSerialNumber());
            props.put("EobrVersionNumber", String.valueOf(this.eobrConfig.getVersionNumber()));

            DatabusType engineProtocol = this.eobrConfig.getEngineDataBus();
            if (engineProtocol != null) {
                props.put("EobrEngineDataBus", engineProtocol.getDescription());
            }

            // The clock comes from a static EobrReader call, not from eobrSource, and is recorded
            // only when a stored configuration exists.
            Date eobrDate = EobrReader.getDeviceTime();
            if (eobrDate != null) {
                props.put("EobrClock", eobrDate.toString());
            }
        }

        if (this.odometerSource != null) {
            props.put("EobrOdometerOffset", String.valueOf(this.odometerSource.getOffsetMiles()));
            props.put("EobrOdometerMultiplier", String.valueOf(this.odometerSource.getMultiplier()));

            Date returnDate = this.odometerSource.getReturnDate();
            if (returnDate != null) {
                props.put("EobrReference", returnDate.toString());
            }
        }

        // The device clock is recorded on every call, with or without an ELD.
        DateTime deviceNow = ((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentTime();
        props.put("EobrDeviceClock", deviceNow.toString());

        // UserName and CompanyName are the first two arguments, and either is null when its key is
        // absent. The same map is passed as both remaining arguments.
        Pendo.startSession((String) this.properties.get("UserName")
                , (String) this.properties.get("CompanyName")
                , this.properties
                , this.properties);
    }
}
