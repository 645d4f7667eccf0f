/*
 * Exposes the web service's REST endpoints as typed Java calls. Each method builds a URL from
 * baseUrl (or from the activation URL), sends it through HttpRequests as a GET or a JSON POST, and
 * turns the reply into model objects with one of the Gson instances. Every request carries a JSON
 * credentials header built from the injected EldDevice and the session's company config. A static
 * initializer sets a process-wide HTTPS socket factory when the class loads, before any instance
 * exists. Calls bound for the log-checker service are rerouted to the mandate service by
 * toMandateServiceUrl, and parse failures mostly become null or empty results while I/O errors
 * propagate.
 */
package com.milafen.kmbapi.controller.utility;

import android.annotation.TargetApi;
import android.os.Build;

import app.datastore.RestWebService;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmb.DrivingDetectionAdapter;
import com.milafen.kmbapi.eldCommunication.ixlanor.encompass.EobrErrorEvent;
import com.milafen.kmbapi.proxydata.AuthenticationInfo;
import com.milafen.kmbapi.proxydata.CanadianDataTransferFileStatusResponse;
import com.milafen.kmbapi.proxydata.ClusterPKEventStatusRecordResult;
import com.milafen.kmbapi.proxydata.CompanyConfigSettings;
import com.milafen.kmbapi.proxydata.DataTransferFileStatusResponse;
import com.milafen.kmbapi.proxydata.DrivingEventReassignmentMapping;
import com.milafen.kmbapi.proxydata.EldMalfunctionRegistry;
import com.milafen.kmbapi.proxydata.EmployeeLog;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEvent;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventAdditionalHours;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventClusterPK;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventCycleChange;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventDeferral;
import com.milafen.kmbapi.proxydata.EmployeeLogEldEventOperatingZone;
import com.milafen.kmbapi.proxydata.EmployeeLogReportRequest;
import com.milafen.kmbapi.proxydata.EmployeeLogRevision;
import com.milafen.kmbapi.proxydata.EmployeeLogUnidentifiedELDEventStatus;
import com.milafen.kmbapi.proxydata.EmployeeLogWithProvisions;
import com.milafen.kmbapi.proxydata.EmployeeRule;
import com.milafen.kmbapi.proxydata.EobrConfiguration;
import com.milafen.kmbapi.proxydata.EobrDiagnosticCommand;
import com.milafen.kmbapi.proxydata.FeatureToggle;
import com.milafen.kmbapi.proxydata.FmcsaEldProviderInfo;
import com.milafen.kmbapi.proxydata.FmcsaEldRegistrationInfo;
import com.milafen.kmbapi.proxydata.SelralinDriver;
import com.milafen.kmbapi.proxydata.KMBEncompassUser;
import com.milafen.kmbapi.proxydata.LocationCode;
import com.milafen.kmbapi.proxydata.LogCheckerComplianceDates;
import com.milafen.kmbapi.proxydata.LogRemarkItem;
import com.milafen.kmbapi.proxydata.MobileDevice;
import com.milafen.kmbapi.proxydata.MobileGPSDetectedDrivingPeriod;
import com.milafen.kmbapi.proxydata.MobileMessage;
import com.milafen.kmbapi.proxydata.MotionPictureAuthority;
import com.milafen.kmbapi.proxydata.MotionPictureProduction;
import com.milafen.kmbapi.proxydata.Unit;
import com.milafen.kmbapi.proxydata.UnitDVIRTemplate;
import com.milafen.kmbapi.proxydata.UnitInspection;

import org.joda.time.format.DateTimeFormatter;
import splitcompat.EldDevice;
import logging.Logger;
import responses.MobileMessageEncompassUsersResponse;
import responses.MobileMessageThreadQuery;
import responses.MobileMessagesResponse;
import responses.PendingDiagnosticRequestsResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.joda.time.DateTime;

import app.rules.TransferMethod;

/**
 * Besides the RestWebService operations, the class keeps alias methods at the end that forward to
 * the main ones. Callers can use either name and get the same request.
 */
public final class RestWebServiceHelper implements RestWebService {
    private static final String TAG = "RESTWebServiceHelper";

    static {
        // Runs once, at class load. The factory in SslSocketHolder is shared, so one already set
        // there is reused rather than rebuilt. The environment test is a plain substring check on
        // the activation URL: any URL containing "dev." or "qas." takes the first branch.
        // SessionState and its app settings are read here, so they must be ready before this class
        // is first touched.
        if (SslSocketHolder.socketFactory == null) {
            boolean isQasOrDevEnvironment = SessionState.getInstance().getAppSettings().getActivationUrl().contains("dev.")
                    || SessionState.getInstance().getAppSettings().getActivationUrl().contains("qas.");
            if (isQasOrDevEnvironment) {
                // In the dev/QA branch the TLS context is initialised with a LogSaver trust
                // manager in place of the platform default. If the context cannot be created or
                // initialised, the exception is only printed and the holder keeps whatever it held
                // before.
                TrustManager[] trustManagers = {new LogSaver()};
                SSLContext sslContext;
                try {
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, trustManagers, new SecureRandom());

                    SslSocketHolder.socketFactory = sslContext.getSocketFactory();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            } else {
                // Outside dev/QA, API level 23 (M) and above use TlsSocketFactory. Older levels
                // get a TLS context with null key and trust managers, which means the platform
                // defaults. A failure there is sent to ErrorLogger and not thrown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    SslSocketHolder.socketFactory = new TlsSocketFactory();
                } else {
                    try {
                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, null, new SecureRandom());
                        SslSocketHolder.socketFactory = context.getSocketFactory();
                    } catch (GeneralSecurityException ex) {
                        String message = ex.getMessage();
                        ErrorLogger.logError(message, false);
                    }
                }
            }
        }
        // This runs on every path through the initializer. It makes the holder's factory the
        // default for every HttpsURLConnection in the process, not only the ones this class opens.
        HttpsURLConnection.setDefaultSSLSocketFactory(SslSocketHolder.socketFactory);
    }



    /**
     * Form-encodes with UTF-8, so a space becomes "+" and "a&b" becomes "a%26b". If UTF-8 is
     * rejected, the fallback only turns spaces into "%20" and leaves every other character raw.
     */
    public static String urlEncode(String value) {

        String encodedStr = "";

        try {
            encodedStr = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // fall back to encoding only the spaces
            Logger.logMessage(TAG, "Failed to Encode String  " + value);
            encodedStr = value.replaceAll(" ", "%20");
        }
        return encodedStr;
    }

    /**
     * Probes a connectivity-check endpoint that normally answers 204 with an empty body, to detect
     * a network that intercepts traffic. The portal URL is returned only when the status is not
     * 204, a Location header is present, and it points to a different host than the probe.
     * Example: a 302 with Location on another host returns that URL, while a redirect on the same
     * host returns null. A 204, a missing Location, or any exception also gives null.
     */
    public static String getCaptivePortalRedirect() {
        HttpURLConnection urlConnection = null;
        String redirectUrl = null;
        try {
            URL url = new URL("http://clients3.google.com/generate_204");
            urlConnection = (HttpURLConnection) url.openConnection();
            // Redirects must stay unfollowed. Otherwise the connection would report the portal
            // page's own status, and the Location header this method reads would be gone.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setUseCaches(false);
            // Opening the input stream sends the request. For an error status such as 4xx or 5xx,
            // HttpURLConnection throws here, so those cases end in the catch block and return
            // null.
            urlConnection.getInputStream();
            if (urlConnection.getResponseCode() != 204) {
                String location = urlConnection.getHeaderField("Location");
                if (location != null) {
                    URL secondUrl = new URL(location);
                    if (!url.getHost().equals(secondUrl.getHost())) {
                        redirectUrl = secondUrl.toString();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("UnhandledCatch", e, e.getMessage());
        } finally {
            if (urlConnection != null) {
                // The connection is released on both the success and the exception paths.
                urlConnection.disconnect();
            }
        }
        return redirectUrl;
    }

    /**
     * All three come from one JsonHelper built in the constructor. gson handles almost every call.
     * gsonLegacy is the helper's event-array configuration, used to both write and read
     * unidentified ELD events.
     */
    public Gson gson, gsonLegacy, gsonPlain;
    /**
     * Both URLs are read from the app settings once, at construction. A later change to the
     * settings does not reach an instance that already exists.
     */
    public final String baseUrl;
    public final String serviceUrl;

    public final HttpRequests httpHelper;
    /**
     * buildUserCredentialsJson reads the four slots of this object as username, password, employee
     * id and version number. It may be null, and then the credentials header carries only the
     * company fields.
     */
    public final EldDevice userCredentials;

    /**
     * Uses the session's copilotStore as credentials, so SessionState must be set up before this
     * constructor is called.
     */
    public RestWebServiceHelper() {
        this(new HttpRequests(), SessionState.getInstance().copilotStore);
    }

    public RestWebServiceHelper(EldDevice userCredentials) {
        this(new HttpRequests(), userCredentials);
    }

    /**
     * The other constructors delegate here. Passing an HttpRequests lets a caller supply its own
     * transport, and every request from this instance goes through that object.
     */
    public RestWebServiceHelper(HttpRequests httpHelper, EldDevice userCredentials) {
        this.httpHelper = httpHelper;
        this.userCredentials = userCredentials;

        JsonHelper jsonHelper = new JsonHelper();
        this.gson = jsonHelper.gson;
        this.gsonLegacy = jsonHelper.eventArrayGson;
        this.gsonPlain = jsonHelper.unidentifiedEventGson;

        this.baseUrl = SessionState.getInstance().getAppSettings().getWebServiceUrl();
        this.serviceUrl = this.baseUrl;
    }

    //region Get calls

    public String executeGet(String url, String optionalHeader) throws IOException{
        // Every GET made through this helper uses a timeout of 15000. getLogs calls executeRequest
        // directly so it can pass 45000 instead.
        return executeRequest(15000, url, optionalHeader);
    }

    /**
     * Only spaces in the username are escaped, as %20; other reserved characters go into the path
     * as they are. The password travels in a header named UserAuthPW. buildHeaders splits that
     * header on its first comma only, so a password that contains commas arrives whole. Malformed
     * JSON yields null, while an IOException reaches the caller.
     */
    public AuthenticationInfo authenticate(String username, String password) throws IOException {
        String url = String.format("%s/Authenticate2020/%s", baseUrl, username.replaceAll(" ", "%20"));
        AuthenticationInfo retVal = null;
        String result = executeGet(url, "UserAuthPW," + password);

        try {
            retVal = gson.fromJson(result, AuthenticationInfo.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }
        return retVal;
    }

    /**
     * The platform value is fixed at 0 in the query, and companyId is inserted without encoding.
     * The result is never null: a null parse or a syntax error returns an empty list.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<FeatureToggle> downloadFeatureToggles(String companyId) throws IOException{
        String url = String.format("%s/DownloadFeatureToggles?appPlatform=%s&companyId=%s",
                baseUrl,
                0,
                companyId);
        FeatureToggle[] retVal = null;
        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, FeatureToggle[].class);
        } catch(JsonSyntaxException ex){
            ErrorLogger.logException(null, ex);
        }

        return retVal != null ? new ArrayList<>(Arrays.asList(retVal)) : new ArrayList<>();
    }


    /**
     * Same reply type as authenticate, but no password header is added. The server identifies the
     * user only through the path segment and the credentials header.
     */
    public AuthenticationInfo getAuthenticationInfo(String kmbOrDmoUserName) throws IOException {
        String url = String.format("%s/GetAuthenticateInformation2020/%s", baseUrl, kmbOrDmoUserName.replaceAll(" ", "%20"));
        AuthenticationInfo retVal = null;

        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, AuthenticationInfo.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    /**
     * The URL comes from the activation URL, not baseUrl. Unlike most calls here, a
     * JsonSyntaxException is not caught and goes to the caller. An empty body parses to null and
     * is turned into a JsonParseException, so a caller gets either a non-null config or an
     * exception.
     */
    public CompanyConfigSettings activate(String dotNetRestPunchEncryptedConfigString) throws IOException {
        String url = String.format("%s/Activate/%s",
                SessionState.getInstance().getAppSettings().getActivationUrl(),
                dotNetRestPunchEncryptedConfigString.replaceAll(" ", "%20"));

        String result = executeGet(url, null);
        CompanyConfigSettings compSett = gson.fromJson(result, CompanyConfigSettings.class);
        if(compSett == null) {
            throw new JsonParseException("Activate network call failed to return a valid company config setting.");
        }
        return compSett;
    }

    /**
     * Follows the same contract as activate: it uses the activation URL, never returns null, and
     * propagates parse errors.
     */
    public CompanyConfigSettings getCompanyConfig(String dotNetRestPunchEncryptedCompPunchData) throws IOException {
        String url = String.format("%s/GetCompanyConfig/%s",
                SessionState.getInstance().getAppSettings().getActivationUrl(),
                dotNetRestPunchEncryptedCompPunchData.replaceAll(" ", "%20"));

        String result = executeGet(url, null);
        CompanyConfigSettings compSett = gson.fromJson(result, CompanyConfigSettings.class);
        if (compSett == null) {
            throw new JsonParseException("GetCompanyConfig network call failed to return a valid company config setting.");
        }
        return compSett;
    }

    /**
     * Parses the server's clock from the reply. When parsing succeeds and the trip cache's
     * ignoreServerTime flag is set, the device clock's current time replaces the server value. A
     * null parse stays null whatever the flag says, and a syntax error is logged and gives null.
     */
    public Date getDmoTime() throws IOException {
        String url = String.format("%s/DMOTime", baseUrl);
        Date retVal = null;

        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, Date.class);
            if (retVal != null && SessionState.getInstance().getTripCache().ignoreServerTime) {
                // the device's own time replaces the server time
                DeviceTimeKeeper.getInstance();
                retVal = new DateTime().toDate();
            }
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    /**
     * Retrieves a List of the EobrDiagnosticCommand's for a given Eobr Serial Number
     * @param eobrSerialNumber Serial Number of the Eobr Unit
     * @return a List of EobrDiagnosticCommand's
     * @throws IOException
     */
    @Override
    public ArrayList<EobrDiagnosticCommand> getPendingDiagnosticCommands(String eobrSerialNumber) throws IOException {
        // The serial number goes into the query unescaped. This method returns null, not an empty
        // list, when the body parses to null or fails to parse, so callers must check for null.
        String url = String.format("%s/GetPendingELDDiagnosticCommands?eobrSerialNumber=%s", baseUrl, eobrSerialNumber);
        EobrDiagnosticCommand[] retVal = null;

        String result = executeGet(url, null);

        try {
            retVal = gson.fromJson(result, EobrDiagnosticCommand[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal != null ? new ArrayList<>(Arrays.asList(retVal)) : null;
    }

    /**
     * pulls diagnostic requests waiting for a response from the driver
     * @return PendingDiagnosticRequestResponse object
     */
    public PendingDiagnosticRequestsResponse getPendingDiagnosticRequests() throws IOException {
        // The URL carries no parameters, so which driver's requests come back depends only on the
        // credentials header that buildHeaders attaches.
        String url = String.format("%s/DownloadPendingDiagnosticRequests", baseUrl);
        PendingDiagnosticRequestsResponse retVal = null;
        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, PendingDiagnosticRequestsResponse.class);
        } catch(JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    @Override
    public EmployeeLogUnidentifiedELDEventStatus[] getUnidentifiedEldEventStatus(Long[] arrayPK) throws IOException {
        // The PK array is serialised with the IoT Gson and sent twice: as raw JSON in the query
        // string and again as the POST body. For PKs {5, 9}, the query ends "=[5,9]" and the body
        // is "[5,9]". The URL is then moved to the mandate service, and the reply is read with the
        // default gson.
        IotDataSerialization iotDataSerialization = new IotDataSerialization();
        Gson iotGson = iotDataSerialization.gson;
        String result = postJson(toMandateServiceUrl(String.format("%s/GetStatusOfUnidentifiedEldEvents?unidentifiedEldEventClusterPKs=%s", baseUrl, iotGson.toJsonTree(arrayPK).toString())), iotGson.toJsonTree(arrayPK).toString(), false);
        EmployeeLogUnidentifiedELDEventStatus[] retVal = null;

        try {
            retVal = gson.fromJson(result, EmployeeLogUnidentifiedELDEventStatus[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    public Boolean getDataTransferMechanismStatus(String username) throws IOException {
        // The false default survives only when parsing throws. An empty or null body parses to
        // null, and that null is what gets returned, so callers unboxing the result must handle
        // it.
        String result = executeGet(toMandateServiceUrl(String.format("%s/GetDataTransferMechanismStatus?Id=%s", baseUrl, username)), null);
        Boolean retVal = false;

        try {
            retVal = gson.fromJson(result, Boolean.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    /**
     * There is no throws clause: every exception, I/O included, is caught here, reported through
     * ExceptionReport, and turned into null. transferMethod.value is formatted with %d, so it must
     * be an integral type. This hits the same endpoint as getDataTransferFileStatus; the two
     * differ only in the reply class.
     */
    public CanadianDataTransferFileStatusResponse getCanadianDataTransferFileStatus(TransferMethod transferMethod, String fileName) {
        String url = toMandateServiceUrl(String.format("%s/GetRoadsideFileStatusByFilename?filename=%s&transferMethod=%d", baseUrl, fileName, transferMethod.value));
        CanadianDataTransferFileStatusResponse retVal = null;

        try {
            String result = executeGet(url, null);
            retVal = gson.fromJson(result, CanadianDataTransferFileStatusResponse.class);
        } catch (Exception ex) {
            app.eld.mandate.ExceptionReport.log(ex, new StringBuilder(), ": ", ex, "UnhandledCatch");
        }

        return retVal;
    }

    /**
     * Same request as the Canadian variant, parsed into DataTransferFileStatusResponse. Any
     * failure likewise ends in a report and a null result.
     */
    public DataTransferFileStatusResponse getDataTransferFileStatus(TransferMethod transferMethod, String fileName) {
        String url = toMandateServiceUrl(String.format("%s/GetRoadsideFileStatusByFilename?filename=%s&transferMethod=%d", baseUrl, fileName, transferMethod.value));
        DataTransferFileStatusResponse retVal = null;

        try {
            String result = executeGet(url, null);
            retVal = gson.fromJson(result, DataTransferFileStatusResponse.class);
        } catch (Exception ex) {
            app.eld.mandate.ExceptionReport.log(ex, new StringBuilder(), ": ", ex, "UnhandledCatch");
        }

        return retVal;
    }

    /**
     * Download Units
     * @return an array list
     *
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Unit> downloadUnits() throws IOException {
        // Returns a fresh, modifiable ArrayList built from the parsed array. When the body is
        // empty or malformed, the result is an empty list.
        String url = String.format("%s/DownloadUnits", baseUrl);
        Unit[] retVal = null;
        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, Unit[].class);
        }
        catch (JsonSyntaxException ex)
        {
            ErrorLogger.logException(null, ex);
        }

        return retVal != null ? new ArrayList<>(Arrays.asList(retVal)) : new ArrayList<>();
    }

    /**
     * Download Unit DVIR Templates
     * @return an array list
     *
     */
    @SuppressWarnings("unchecked")
    public ArrayList<UnitDVIRTemplate> downloadDvirTemplates() throws IOException {
        // The returned list is a new ArrayList copied from the parsed array, so callers may add to
        // it or remove from it.
        String url = String.format("%s/DownloadDVIRTemplates", baseUrl);
        UnitDVIRTemplate[] retVal = null;
        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, UnitDVIRTemplate[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));
    }

    /**
     * Same GET-and-copy shape as downloadDvirTemplates, parsed into MotionPictureAuthority
     * records.
     */
    public ArrayList<MotionPictureAuthority> downloadMotionPictureAuthorities() throws IOException {
        String url = String.format("%s/DownloadMotionPictureAuthorities", baseUrl);
        MotionPictureAuthority[] retVal = null;
        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, MotionPictureAuthority[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));
    }

    /**
     * Same GET-and-copy shape, parsed into MotionPictureProduction records.
     */
    public ArrayList<MotionPictureProduction> downloadMotionPictureProductions() throws IOException {
        String url = String.format("%s/DownloadMotionPictureProductions", baseUrl);
        MotionPictureProduction[] retVal = null;
        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, MotionPictureProduction[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));
    }

    /**
     * Download Recent Unit Inspections
     * @return an array list
     *
     */
    public ArrayList<UnitInspection> getRecentUnitInspections(String unitExtId) throws IOException {
        // The unit id is a path segment with only spaces escaped, as %20.
        String url = String.format("%s/DownloadRecentUnitInspections/%s", baseUrl, unitExtId.replaceAll(" ", "%20"));
        UnitInspection[] retVal = null;
        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, UnitInspection[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));
    }

    /**
     * A null timestamp sends an empty changeTimestampUTC value. A non-null one is written with the
     * shared UTC timestamp format, and the serial number has its spaces escaped.
     */
    public EobrConfiguration getEobrConfiguration(Date changeTimestampUTC, String eobrSerialNumber) throws IOException {
        String ts = changeTimestampUTC == null ? "" : DateFormats.UTC_TIMESTAMP_FORMAT.format(changeTimestampUTC);
        String url = String.format("%s/EobrConfiguration/%s?changeTimestampUTC=%s", baseUrl, eobrSerialNumber.replaceAll(" ", "%20"), ts);
        EobrConfiguration retVal = null;
        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, EobrConfiguration.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    /**
     * The reply is expected to be a JSON string literal. A body of "\"ABC\"" parses to ABC, and an
     * empty body gives null.
     */
    public String getEobrLicensePlateNumber(String eobrSerialNumber) throws IOException {
        String url = String.format("%s/GetEobrUnitLicensePlateNumber?eobrSerialNumber=%s", baseUrl, eobrSerialNumber.replaceAll(" ", "%20"));
        String retVal = null;
        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, String.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    /**
     * Posts the mapping to the mandate service. The reply is a cluster-PK object, and only its
     * encompass cluster PK is returned. The result is null when the reply is empty or malformed.
     */
    public Long createReassignedEvent(DrivingEventReassignmentMapping drivingEventRemarkMapping) throws IOException {
        String result = postJson(toMandateServiceUrl(String.format("%s/CreateReassignedEldEvent", baseUrl)), gson.toJson(drivingEventRemarkMapping, DrivingEventReassignmentMapping.class), false);
        Long retVal = null;
        try {
            EmployeeLogEldEventClusterPK clusterPK = gson.fromJson(result, EmployeeLogEldEventClusterPK.class);

            if (clusterPK != null) {
                retVal = clusterPK.getEncompassClusterPK();
            }
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    @Override
    public ArrayList getClusterPkEventStatus(ArrayList arrayClusterPk) throws IOException {

        // The raw list is serialised as a JSON array and posted to the mandate service. The
        // returned raw ArrayList holds ClusterPKEventStatusRecordResult elements.
        String result = postJson(toMandateServiceUrl(String.format("%s/GetEventRecordStatusByEncompassClusterPKs", baseUrl)), gson.toJsonTree(arrayClusterPk).toString(), false);
        ClusterPKEventStatusRecordResult[] retVal = null;

        try {
            retVal = gson.fromJson(result, ClusterPKEventStatusRecordResult[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));
    }

    public ArrayList getOperatingZonesByLogDates(ArrayList arrayLogDates) throws IOException {

        // This method and the three after it share one shape. Each posts the list of log dates as
        // a JSON array to a mandate-service endpoint and copies the typed reply into a raw
        // ArrayList. Each elements are EmployeeLogEldEventOperatingZone records.
        String result = postJson(toMandateServiceUrl(String.format("%s/GetEmployeeLogEldEventOperatingZoneByLogDates", baseUrl)), gson.toJsonTree(arrayLogDates).toString(), false);
        EmployeeLogEldEventOperatingZone[] retVal = null;

        try {
            retVal = gson.fromJson(result, EmployeeLogEldEventOperatingZone[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));

    }

    public ArrayList getCycleChangesByLogDates(ArrayList arrayLogDates) throws IOException {

        // Same shape as getOperatingZonesByLogDates; the elements are
        // EmployeeLogEldEventCycleChange records.
        String result = postJson(toMandateServiceUrl(String.format("%s/GetEmployeeLogEldEventCycleChangeByLogDates", baseUrl)), gson.toJsonTree(arrayLogDates).toString(), false);
        EmployeeLogEldEventCycleChange[] retVal = null;

        try {
            retVal = gson.fromJson(result, EmployeeLogEldEventCycleChange[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));

    }

    public ArrayList getDeferralsByLogDates(ArrayList arrayLogDates) throws IOException {

        // Same shape; the elements are EmployeeLogEldEventDeferral records.
        String result = postJson(toMandateServiceUrl(String.format("%s/GetEmployeeLogEldEventDeferralByLogDates", baseUrl)), gson.toJsonTree(arrayLogDates).toString(), false);
        EmployeeLogEldEventDeferral[] retVal = null;

        try {
            retVal = gson.fromJson(result, EmployeeLogEldEventDeferral[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));

    }

    public ArrayList getAdditionalHoursByLogDates(ArrayList arrayLogDates) throws IOException {

        // Same shape; the elements are EmployeeLogEldEventAdditionalHours records.
        String result = postJson(toMandateServiceUrl(String.format("%s/GetEmployeeLogEldEventAdditionalHoursByLogDates", baseUrl)), gson.toJsonTree(arrayLogDates).toString(), false);
        EmployeeLogEldEventAdditionalHours[] retVal = null;

        try {
            retVal = gson.fromJson(result, EmployeeLogEldEventAdditionalHours[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));

    }

    /***
     * Get Kmb Encompass Users
     *
     */
    @SuppressWarnings("unchecked")
    public ArrayList getKmbEncompassUsers(List users) throws IOException {

        // The POST sits inside the try, but only JsonSyntaxException is caught, so an IOException
        // from postJson still reaches the caller. The user list is serialised as a JSON array.
        String url = toMandateServiceUrl(String.format("%s/GetKMBEncompassUsersByDateList", baseUrl));
        KMBEncompassUser[] retVal = null;

        try {
            String result = postJson(url, gson.toJsonTree(users).toString(), false);
            retVal = gson.fromJson(result, KMBEncompassUser[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));
    }

    public ArrayList<LogCheckerComplianceDates> getLogCheckerComplianceDates(Date dmoTimeAtDevice) throws IOException {
        // dmoTimeAtDevice is formatted unconditionally, so it must not be null. Compare
        // getEobrConfiguration, which sends an empty value for a null date.
        String url = String.format("%s/DownloadLogCheckerComplianceDates?complianceDate=%s", baseUrl, DateFormats.UTC_TIMESTAMP_FORMAT.format(dmoTimeAtDevice));
        LogCheckerComplianceDates[] retVal = null;

        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, LogCheckerComplianceDates[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return new ArrayList<>(Arrays.asList(retVal));

    }

    public ArrayList<LogRemarkItem> getLogRemarkItems(Date dmoTimeAtDevice) throws IOException {
        // Unlike most list downloads here, this returns null rather than an empty list when the
        // body is empty or malformed.
        String url = String.format("%s/DownloadLogRemarkItems?changeDate=%s", baseUrl, DateFormats.UTC_TIMESTAMP_FORMAT.format(dmoTimeAtDevice));
        LogRemarkItem[] retVal = null;

        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, LogRemarkItem[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal != null ? new ArrayList<>(Arrays.asList(retVal)) : null;
    }

    public FmcsaEldProviderInfo downloadFmcsaEldProviderInfo() throws IOException {
        String url = String.format("%s/DownloadFmcsaEldProviderInfo", baseUrl);
        FmcsaEldProviderInfo retVal = null;

        String result = executeGet(url, null);
        try {
            // JsonSyntaxException is a subclass of JsonParseException, so the first catch handles
            // syntax errors and the second handles any other parse failure. Both only log, leaving
            // the result null.
            retVal = gson.fromJson(result, FmcsaEldProviderInfo.class);
        }
        catch (JsonSyntaxException ex)
        {
            ErrorLogger.logException(null, ex);
        }
        catch (JsonParseException ex)
        {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    @Override
    public FmcsaEldRegistrationInfo[] downloadEldRegistrationInfo(Date changeDate) throws IOException {

        // A null changeDate sends an empty value, and the platform is fixed at 0 as in
        // downloadFeatureToggles. No parse error is caught here, and an empty body returns null.
        String strChangeDate = (changeDate == null) ? "" : DateFormats.UTC_TIMESTAMP_FORMAT.format(changeDate);
        String url = String.format("%s/DownloadAllEldRegistrationInfo?appPlatform=0&changeDate=%s", baseUrl, strChangeDate);

        String result = executeGet(url, null);

        return gson.fromJson(result, FmcsaEldRegistrationInfo[].class);
    }

    //endregion

    //region Post calls

    public void submitDiagnosticResults(EobrDiagnosticCommand eobrDiagnosticCommand) throws IOException {
        // Posts to the plain service URL, not the mandate one. The reply body is discarded.
        String url = String.format("%s/SubmitELDDiagnosticResults", baseUrl);

        String json = gson.toJson(eobrDiagnosticCommand);
        postJson(url, json, false);
    }

    /**
     * Post the most recent MalfunctionRegistries to the cloud.
     * @param eldMalfunctionRegistries the most recent ELD Malfunction Registries
     * @throws IOException thrown when connection error occurs.
     */
    @Override
    public void submitMalfunctionRegistries(EldMalfunctionRegistry[] eldMalfunctionRegistries) throws IOException {
        // Sent to the mandate service. The reply is ignored, and an IOException goes to the
        // caller.
        String url = toMandateServiceUrl(String.format("%s/SubmitEldMalfunctionRegistryList", baseUrl));
        postJson(url, gson.toJson(eldMalfunctionRegistries), false);
    }

    /**
     * submitUnidentifiedEldEvents takes a list of Unidentified events and submits them to KMB Cloud
     * @param affectedEvents list of Unidentified events
     * @return result - list of submitted Unidentified events returned by the cloud
     * @throws IOException if the request fails
     */
    public ArrayList submitUnidentifiedEldEvents(List<EmployeeLogEldEvent> affectedEvents) throws IOException {
        // gsonLegacy is used both to write the events and to read the reply, so both sides share
        // the event-array format. The request calls httpHelper.post directly so it can use a
        // timeout of 45000 instead of postJson's 15000. The result is null when the reply is empty
        // or malformed.
        String url = toMandateServiceUrl(String.format("%s/SubmitUnidentifiedEldEvents", baseUrl));
        String json = gsonLegacy.toJson(affectedEvents);
        ArrayList retVal = null;
        String result = httpHelper.post(url, buildHeaders(null), json, 45000);
        try {
            EmployeeLogEldEvent[] events = gsonLegacy.fromJson(result, EmployeeLogEldEvent[].class);
            if (events != null) {
                retVal = new ArrayList<>(Arrays.asList(events));
            }
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }
        return retVal;
    }

    @Override
    public void submitAdditionalHours(EmployeeLogEldEventAdditionalHours[] additionalHours) throws IOException {
        // This method and the three after it serialise the array with gson and post it to the
        // matching mandate-service endpoint. The reply is discarded.
        String url = toMandateServiceUrl(String.format("%s/SubmitEmployeeLogEldEventAdditionalHoursList", baseUrl));
        postJson(url, gson.toJson(additionalHours), false);
    }

    @Override
    public void submitCycleChanges(EmployeeLogEldEventCycleChange[] cycleChanges) throws IOException {
        String url = toMandateServiceUrl(String.format("%s/SubmitEmployeeLogEldEventCycleChangeList", baseUrl));
        postJson(url, gson.toJson(cycleChanges), false);
    }

    @Override
    public void submitDeferrals(EmployeeLogEldEventDeferral[] deferrals) throws IOException {
        String url = toMandateServiceUrl(String.format("%s/SubmitEmployeeLogEldEventDeferralList", baseUrl));
        postJson(url, gson.toJson(deferrals), false);
    }

    @Override
    public void submitOperatingZones(EmployeeLogEldEventOperatingZone[] operatingZones) throws IOException {
        String url = toMandateServiceUrl(String.format("%s/SubmitEmployeeLogEldEventOperatingZoneList", baseUrl));
        postJson(url, gson.toJson(operatingZones), false);
    }


    /**
     * Submits a new EmployeeLog to the cloud
     * @param employeeLog EmployeeLog object to be submitted
     */
    public void submitLog(EmployeeLog employeeLog) throws IOException {
        // The log goes to the mandate service only when its first event is pending. Otherwise it
        // is posted to the plain service URL.
        String url = (employeeLog.isFirstEventPending() == true)
        ? toMandateServiceUrl(String.format("%s/SubmitLogs", baseUrl))
        : String.format("%s/SubmitLogs", baseUrl);

        // This changes the caller's object. When the trip cache flag is set, the mobile start
        // timestamp is cleared before serialisation and stays null after the call returns.
        if(SessionState.getInstance().getTripCache().setMobileStartTimestampToNull) {
            employeeLog.setMobileStartTimestamp(null);
        }

        // The log is sent as a one-element array with a timeout of 45000. The reply body is not
        // read.
        String json = gson.toJson(new EmployeeLog[]{employeeLog});
        httpHelper.post(url, buildHeaders(null), json, 45000);
    }

    /**
     * Appends events to existing log
     * @param employeeLog Employee log with the events to append
     * @return the first returned EmployeeLog, or null
     * @throws IOException
     */
    @Override
    public EmployeeLog appendEventsToLog(EmployeeLog employeeLog) throws IOException {
        // The log is wrapped in a one-element array and posted to the mandate service. Any
        // exception while parsing is logged, a broader catch than most methods here use. The
        // result is the first log in the reply, or null for an empty body, "[]", or bad JSON.
        String url = toMandateServiceUrl(String.format("%s/AppendEventsToLog", baseUrl));

        EmployeeLog[] retVal = null;
        EmployeeLog[] employeeLogArrayWithEvents = new EmployeeLog[]{employeeLog};

        String result = postJson(url, gson.toJson(employeeLogArrayWithEvents), false);
        try {
            if (result != null && !result.isEmpty()) {
                retVal = gson.fromJson(result, EmployeeLog[].class);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(TAG + "::SubmitEmployeeLogForContinuousSubmission unable to deserialize result", ex);
        }

        return retVal != null && retVal.length > 0 ? retVal[0] : null;
    }

    public AuthenticationInfo changePassword(String newPassword) throws IOException {
        // Despite sitting among the POST calls, this is a GET. The new password travels in a
        // header named newPassword, and because of the first-comma split, commas inside the
        // password are kept.
        String url = String.format("%s/ChangePassword", baseUrl);
        AuthenticationInfo retVal = null;
        String result = executeGet(url, "newPassword," + newPassword);

        try {
            retVal = gson.fromJson(result, AuthenticationInfo.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    public void submitReportRequest(EmployeeLogReportRequest request) throws  IOException{
        String url = String.format("%s/SubmitEmployeeLogReportRequest", baseUrl);

        String json = gson.toJson(request);
        postJson(url, json, false);
    }

    public EobrConfiguration submitEobrConfiguration(EobrConfiguration eobrConfiguration) throws IOException {
        // The server's stored version of the configuration is parsed and returned. A parse error
        // here is not caught and reaches the caller.
        String url = String.format("%s/SubmitEobrConfiguration", baseUrl);

        String json = gson.toJson(eobrConfiguration, EobrConfiguration.class);
        String strEobrConfig = postJson(url, json, true);

        return gson.fromJson(strEobrConfig, EobrConfiguration.class);
    }

    public void submitEobrErrorEvent(String eobrSerialNumber, EobrErrorEvent errorEvent) throws IOException {
        // A new JsonHelper is built on each call so its error-event Gson can serialise the event.
        // The serial number forms a path segment and is not escaped.
        String url = String.format(String.format("%s/EobrErrorEvents/%s", baseUrl, eobrSerialNumber));
        postJson(url, new JsonHelper().errorEventGson.toJson(errorEvent), false);
    }

    /**
     * Submits Selralin driver number mapping change
     * @param selralinDriverData driver data
     * @throws IOException
     * @return boolean value Selralin Submission Successful or Failure
     */
    @Override
    public boolean submitSelralinDriverChange( SelralinDriver selralinDriverData) throws IOException {
        // The result is true only when the reply parses and its error message is null or empty. A
        // non-empty error message is logged and gives false. A null reply or malformed JSON also
        // leaves the result false.
        boolean retVal = false;

        String url = String.format("%s/SelralinDriverChange", baseUrl);

        String json = gson.toJson(selralinDriverData);
        String strSelralinDriver = postJson(url, json, false);

        try {
            SelralinDriver selralinDriver = gson.fromJson(strSelralinDriver, SelralinDriver.class);

            if (selralinDriver == null) {
                retVal = false;
            } else if (selralinDriver.getErrorMessage() == null || selralinDriver.getErrorMessage().isEmpty()) {
                retVal = true;
            } else {
                ErrorLogger.logError(selralinDriver.getErrorMessage(), false);
                retVal = false;
            }

        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    public EmployeeLogWithProvisions[] getProvisionsByDateRange(String driverId, Date startDate, Date endDate) throws  IOException{
        // Both dates are formatted with the log-date format. executeGet sits outside the try, so
        // an IOException still propagates, while any parse or runtime failure is logged and gives
        // null.
        String strStartDate = DateFormats.LOG_DATE_FORMAT.format(startDate);
        String strEndDate = DateFormats.LOG_DATE_FORMAT.format(endDate);
        String url = toMandateServiceUrl(String.format("%s/GetEmployeeLogWithProvisionsByDateRange?EmployeeId=%s&StartDate=%s&EndDate=%s", baseUrl, driverId, strStartDate, strEndDate));
        EmployeeLogWithProvisions employeeLogs[] = null;
        String strProvisions = executeGet(url, null);
        try{
            employeeLogs = gson.fromJson(strProvisions, EmployeeLogWithProvisions[].class);
        } catch (JsonSyntaxException jsonEx) {
            ErrorLogger.logException(null, jsonEx);
        } catch (Exception ex) {
            ErrorLogger.logException(null, ex);
        }
        return employeeLogs;
    }

    public void submitLogsWithProvisions(EmployeeLogWithProvisions[] logsWithProvisions) throws IOException{
        // Posts to the plain service URL, not the mandate service, and ignores the reply.
        String url = String.format("%s/SubmitEmployeeLogWithProvisions", baseUrl);
        postJson(url, gson.toJson(logsWithProvisions), false);
    }

    /**
     * Retrieves a List of LocationCode's by Change Date
     * @param changeDate date specifying the result set.
     * @return a List of LocationCode's
     * @throws IOException
     */
    public ArrayList<LocationCode> getLocationCodes(Date changeDate) throws IOException {
        // A null changeDate sends an empty filter value. Parse exceptions are not caught here, but
        // a null parse becomes an empty list.
        String ts = changeDate == null ? "" : DateFormats.UTC_TIMESTAMP_FORMAT.format(changeDate);
        String url = String.format("%s/LocationCodes?changeTimestampUTC=%s", baseUrl, ts);
        String result = executeGet(url, null);

        LocationCode[] retVal = gson.fromJson(result, LocationCode[].class);
        return retVal != null ? new ArrayList<>(Arrays.asList(retVal)) : new ArrayList<>();
    }

    // the byte[] will not be chunked and it will be send as a single byte[]

    /**
     * Uploads to cloud
     * @param entityId - EmployeeID or DriverId
     * @param fileName - file name
     * @param totalBytesToSend - file size
     * @param fileToSend - bytes of the file
     * @param mobileDevice- mobile device text
     * @throws IOException
     */
    public void uploadFile(String entityId, String fileName, long totalBytesToSend, byte[] fileToSend, MobileDevice mobileDevice) throws IOException {
        // The file goes in a single request: its bytes are Base64-encoded and sent as a JSON
        // string literal. The declared size and the device details travel as headers, not in the
        // body.
        String url = String.format("%s/UploadFile/%s/%s", baseUrl, entityId, fileName.replaceAll(" ", "%20"));
        String encBytesToSend = null;

        try
        {
            encBytesToSend = Base64Encoder.encodeBytes(fileToSend, fileToSend.length);
        }
        catch(IOException ex) {}

        JsonPrimitive jsonBytesToSend = new JsonPrimitive(encBytesToSend);

        HashMap<String, String> additionalHeaders = new HashMap<>();
        // The size header is taken from the caller's argument, not recomputed from
        // fileToSend.length, so the two can differ if the caller passes inconsistent values.
        additionalHeaders.put("totalBytesToSend", Long.toString(totalBytesToSend));
        additionalHeaders.put("mobileDevice", deviceInfoJson(mobileDevice));
        String bytesToSendJson = jsonBytesToSend.toString();

        // The credentials header is added here by hand because the map is built without
        // buildHeaders. It uses the same key and the same builder, so the value matches other
        // requests.
        additionalHeaders.put("KmbUserToken" ,buildUserCredentialsJson());

        // Uses the same timeout of 15000 as postJson. The reply is ignored.
        httpHelper.post(url, additionalHeaders, bytesToSendJson, 15000);
    }

    public MobileMessageEncompassUsersResponse getMobileMessageUsers(DateTime changeTimestamp) throws IOException {
        String ts = changeTimestamp == null ? "" : changeTimestamp.toString(DateFormats.MESSAGE_TIMESTAMP_PATTERN);
        String url = String.format("%s/DownloadMobileMessageUsers", baseUrl, ts);

        MobileMessageEncompassUsersResponse retVal = null;
        String result = executeGet(url, null);
        try {
            // Returns null when the reply is empty or malformed. An IOException from the GET goes
            // to the caller.
            retVal = gson.fromJson(result, MobileMessageEncompassUsersResponse.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    public MobileMessagesResponse getMobileMessages(DateTime changeTimestamp) throws IOException {
        // A null timestamp sends an empty changeTimestampUtc value. A non-null one is written with
        // the message timestamp pattern.
        String ts = changeTimestamp == null ? "" : changeTimestamp.toString(DateFormats.MESSAGE_TIMESTAMP_PATTERN);
        String url = String.format("%s/DownloadMobileMessages?changeTimestampUtc=%s", baseUrl, ts);

        MobileMessagesResponse retVal = null;
        String result = executeGet(url, null);
        try {
            retVal = gson.fromJson(result, MobileMessagesResponse.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return retVal;
    }

    public ArrayList getMobileMessagesByThread(MobileMessageThreadQuery queryInfo) throws IOException {

        // groupId goes into the query as it is, and threadId is written in decimal.
        String url = String.format("%s/DownloadMobileMessagesByThread?groupId=%s&threadId=%s", baseUrl, queryInfo.groupId, Integer.toString(queryInfo.threadId));
        MobileMessage[] retVal = null;
        String result = executeGet(url, null);

        try {
            retVal = gson.fromJson(result, MobileMessage[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }
        return new ArrayList<>(Arrays.asList(retVal));
    }

    /**
     * Submits the mobile messages
     * @param mobileMessages
     * @throws IOException
     */
    public void submitMobileMessages(MobileMessage[] mobileMessages) throws IOException {
        String url = String.format("%s/SubmitMobileMessages", baseUrl);
        postJson(url, gson.toJson(mobileMessages), false);
    }

    /**
     * The read-date and delivery-date submitters post to the same endpoint with a body holding
     * both arrays. This one fills only messageReadDates. For ids 7 and 8 the body is
     * {"messageDeliveryDates":[],"messageReadDates":[{"Id":7,"ReadDateUtc":"…"},{"Id":8,"ReadDateUtc":"…"}]}.
     * Every message must have a non-null read date, since it is formatted without a check.
     */
    public void submitMessageReadDates(MobileMessage[] mobileMessages) throws IOException {
        String url = String.format("%s/SubmitMobileMessageDeliveryDates", baseUrl);
        JsonObject updateMessageSetData = new JsonObject();
        JsonArray messageReadDates = new JsonArray();
        JsonArray messageDeliveryDates = new JsonArray();
        DateTimeFormatter datePattern = DateFormats.MESSAGE_DATE_PATTERN;

        for (MobileMessage message : mobileMessages) {
            JsonObject dateUpdate = new JsonObject();
            String dateUpdateString = message.getReadDateUtc().toString(datePattern);
            dateUpdate.addProperty("Id", message.getMobileMessageId());
            dateUpdate.addProperty("ReadDateUtc", dateUpdateString);
            messageReadDates.add(dateUpdate);
        }

        updateMessageSetData.add("messageDeliveryDates", messageDeliveryDates);
        updateMessageSetData.add("messageReadDates", messageReadDates);

        String jsonOutput = gson.toJson(updateMessageSetData);
        postJson(url, jsonOutput, false);
    }

    /**
     * The mirror of submitMessageReadDates: this fills only messageDeliveryDates and sends
     * messageReadDates empty. Every message must have a non-null delivered date.
     */
    public void submitMessageDeliveryDates(MobileMessage[] mobileMessages) throws IOException {
        String url = String.format("%s/SubmitMobileMessageDeliveryDates", baseUrl);
        JsonObject updateMessageSetData = new JsonObject();
        JsonArray messageReadDates = new JsonArray();
        JsonArray messageDeliveryDates = new JsonArray();
        DateTimeFormatter datePattern = DateFormats.MESSAGE_DATE_PATTERN;

        for (MobileMessage message : mobileMessages) {
            JsonObject dateUpdate = new JsonObject();
            String dateUpdateString = message.getDeliveredDateUtc().toString(datePattern);
            dateUpdate.addProperty("Id", message.getMobileMessageId());
            dateUpdate.addProperty("DeliveredDateUtc", dateUpdateString);
            messageDeliveryDates.add(dateUpdate);
        }

        updateMessageSetData.add("messageDeliveryDates", messageDeliveryDates);
        updateMessageSetData.add("messageReadDates", messageReadDates);

        String jsonOutput = gson.toJson(updateMessageSetData);
        postJson(url, jsonOutput, false);
    }

    public void submitDisconnectedStatus(MobileGPSDetectedDrivingPeriod[] disconnectPeriods) throws IOException {
        String url = String.format("%s/SubmitDisconnectedFromELDStatus", baseUrl);
        // The periods are serialised with the IoT Gson, not the default gson, so the date and
        // field handling follow that serializer.
        String json = new IotDataSerialization().gson.toJson(disconnectPeriods);
        postJson(url, json, false);
    }

    public MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder getDriverDisconnectionPeriodBuilder(String driverId) throws IOException {
        // The reply is read straight into the builder type, so the caller finishes building the
        // period. The result is null when no body comes back or the JSON is malformed.
        String url = String.format("%s/GetDriverActiveDisconnectionPeriod/%s", baseUrl, driverId.replaceAll(" ", "%20"));
        MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder disconDetails = null;
        String result = executeGet(url, null);
        try {
            disconDetails = gson.fromJson(result, MobileGPSDetectedDrivingPeriod.MobileGPSDetectedDrivingPeriodBuilder.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return disconDetails;
    }

    /**
     * Submit Unit Inspections
     */
    public void submitUnitInspections(List<UnitInspection> inspections) throws IOException {
        String url = String.format("%s/SubmitUnitInspections", baseUrl);

        // The list is copied into an array and wrapped under a single key, giving a body like
        // {"UnitInspections":[…]}. It is posted directly with a timeout of 45000.
        UnitInspection[] inspectionArray = inspections.toArray(new UnitInspection[inspections.size()]);
        JsonObject jobj = new JsonObject();
        jobj.add("UnitInspections", gson.toJsonTree(inspectionArray, UnitInspection[].class));

        String json = gson.toJson(jobj);
        httpHelper.post(url, buildHeaders(null), json, 45000);
    }

    public MobileDevice submitMobileConfiguration(MobileDevice device) throws IOException {
        // Returns the device as the server sends it back. An empty or malformed reply gives null.
        final String url = String.format("%s/SubmitMobileConfiguration", baseUrl);

        String json = gson.toJson(device, MobileDevice.class);
        String result = postJson(url, json, false);
        MobileDevice ret = null;
        try {
            ret = gson.fromJson(result, MobileDevice.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return ret;
    }

    public void submitRevisions(EmployeeLogRevision[] revisions) throws IOException {
        // Posts the revision array to the plain service URL and discards the reply.
        String url = String.format("%s/SubmitEmployeeLogRevisions", baseUrl);
        postJson(url, gson.toJson(revisions), false);
    }
    //endregion

    //region Logs Methods
    @SuppressWarnings("unchecked")
    public ArrayList getLogs(Date startDate, Date endDate, Date changeTimestampUTC, boolean getShortHaulExceptionLog)  throws IOException {
        // A null change timestamp sends an empty value, and both dates use the log-date format.
        // The boolean appears in the query as "true" or "false". Because the route is
        // executeRequest, this download gets 45000 rather than executeGet's 15000.
        String ts = changeTimestampUTC == null ? "" : DateFormats.UTC_TIMESTAMP_FORMAT.format(changeTimestampUTC);
        String url = toMandateServiceUrl(String.format("%s/Logs?startDate=%s&endDate=%s&changeTimestampUTC=%s&isShortHaulExceptionAllowed=%s",
                                        baseUrl,
                                        DateFormats.LOG_DATE_FORMAT.format(startDate),
                                        DateFormats.LOG_DATE_FORMAT.format(endDate), ts, getShortHaulExceptionLog));
        String result = executeRequest(45000, url, null);

        EmployeeLog[] retVal = null;
        try {
            retVal = gson.fromJson(result, EmployeeLog[].class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        // The result is never null: an empty or malformed reply gives an empty list.
        return retVal != null ? new ArrayList<>(Arrays.asList(retVal)) : new ArrayList<>();
    }
    //endregion

    //region Common Methods

    /**
     * Executes a rest request.
     * @param timeout Timeout of the web request
     * @param optionalHeader [optional] Format of header should be this: headerName + "," + headerValue
     * @return Json response
     */
    public String executeRequest(int timeout, String url, String optionalHeader) throws IOException {

        // Every GET gets the credentials header, plus the optional extra header. A new
        // DrivingDetectionAdapter wrapping the same httpHelper is passed on each call, and the
        // untyped result is cast to String.
        HashMap<String, String> additionalHeaders = buildHeaders(optionalHeader);

        return (String) httpHelper.get(url, additionalHeaders, timeout, new DrivingDetectionAdapter(httpHelper));
    }

    @TargetApi(9)
    public String postJson(String url, String json, boolean loadGsonConfiguration) throws IOException {
        // Every JSON POST that goes through here carries the credentials header and uses a timeout
        // of 15000.
        HashMap<String, String> additionalHeaders = buildHeaders(null);

        return httpHelper.post(url, additionalHeaders, json, 15000);
    }

    /**
     *
     * @param additionalHttpHeader Format of header should be this: headerName + "," + headerValue
     * @return the request headers, including the user token
     */
    public HashMap<String, String> buildHeaders(String additionalHttpHeader) {
        // A fresh map is built on every call, and the credentials header is rebuilt each time, so
        // it reflects the session's current company config.
        HashMap<String, String> additionalHeaders = new HashMap<>();

        String mobileHeader = buildUserCredentialsJson();
        additionalHeaders.put("KmbUserToken", mobileHeader);

        // With a limit of 2, the split stops at the first comma: "UserAuthPW,a,b" gives the key
        // UserAuthPW and the value "a,b". The string must contain at least one comma, or the
        // second element does not exist.
        if( additionalHttpHeader != null ) {
            // Additional header format: <key>,<value>; the value itself may contain commas
            String[] httpHeaders = additionalHttpHeader.split(",", 2);

            // Add to Header Base
            additionalHeaders.put(httpHeaders[0], httpHeaders[1]);
        }

        return additionalHeaders;
    }

    /**
     * The username is lower-cased before it is added. Each credential slot is cast to String. Any
     * exception while building, such as a cast or session failure, makes the header value an empty
     * string instead of being thrown.
     */
    public String buildUserCredentialsJson(){
        try {
            JsonObject objProxyBase = new JsonObject();
            Gson gsonProxyBase = new Gson();

            if (userCredentials != null){
                String kmbUsername = (userCredentials.first == null) ? null : ((String) userCredentials.first).toLowerCase();
                objProxyBase.addProperty("KmbUsername", kmbUsername);
                objProxyBase.addProperty("KmbPassword", (String) userCredentials.second);
                objProxyBase.addProperty("DmoEmployeeId", (String) userCredentials.third);
                objProxyBase.addProperty("KmbVersionNumber", (String) userCredentials.fourth);
            }

            CompanyConfigSettings csc = SessionState.getInstance().getCompanyConfig();
            if (csc != null) {
                objProxyBase.addProperty("DmoUsername", csc.getDmoUsername());
                objProxyBase.addProperty("DmoPassword", csc.getDmoPassword());
                objProxyBase.addProperty("CompanyName", csc.getCompanyName());
                objProxyBase.addProperty("CompanyId", csc.getCompanyId());
            }

            return gsonProxyBase.toJson(objProxyBase);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * The OS name and version are joined with one space, so "Android" and "13" give "Android 13".
     * A null device yields an empty JSON object, and any exception yields an empty string.
     */
    public static String deviceInfoJson(MobileDevice pd) {
        try {
            JsonObject objProxyBase = new JsonObject();
            Gson gsonProxyBase = new Gson();
            if(pd != null) {
                objProxyBase.addProperty("OSVersion", pd.getOsName() + " " + pd.getOsVersion());
                objProxyBase.addProperty("ModelNumber", pd.getModelNumber());
                objProxyBase.addProperty("KMBVersion", pd.getKmbVersion());
                objProxyBase.addProperty("IsComplianceTablet", pd.isComplianceTablet());
                objProxyBase.addProperty("IsCoPilotInstalled", pd.isCoPilotInstalled());
                objProxyBase.addProperty("EmployeeId", pd.getEmployeeId());
                objProxyBase.addProperty("KMBEobrSerialNumber", pd.getKmbEobrSerialNumber());
                objProxyBase.addProperty("SerialNumber", pd.getSerialNumber());
            }
            return gsonProxyBase.toJson(objProxyBase);
        }catch (Exception ex){
            return "";
        }
    }
    //endregion

    /***
     * Retrieves the EmployeeRule changed since the given timestamp
     * @param changeTimestampUTC date specifying all recent results
     * @return the EmployeeRule
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public EmployeeRule getEmployeeRule(Date changeTimestampUTC) throws IOException {
        // A null timestamp sends an empty changeTimestampUTC value. Malformed JSON is logged and
        // gives null.
        String ts = changeTimestampUTC == null ? "" : DateFormats.UTC_TIMESTAMP_FORMAT.format(changeTimestampUTC);
        String url = String.format("%s/EmployeeRule2020?changeTimestampUTC=%s", baseUrl, ts);
        EmployeeRule employeeRule = null;
        String result = executeGet(url, null);
        try {
            employeeRule = gson.fromJson(result, EmployeeRule.class);
        } catch (JsonSyntaxException ex) {
            ErrorLogger.logException(null, ex);
        }

        return employeeRule;
    }

    /**
     * Points a LogCheckerService URL to the mandate web service.
     */
    public static String toMandateServiceUrl(String baseUrl) {
        // A plain substring replacement of every occurrence: ".../LogCheckerService.svc/Logs"
        // becomes ".../LogCheckerMandateService.svc/Logs". A URL without that segment comes back
        // unchanged. Calling it twice is harmless, because the new name no longer contains the old
        // segment.
        return baseUrl.replace("LogCheckerService.svc", "LogCheckerMandateService.svc");
    }

    // The names below are the ones some callers use for the operations above.

    public static String prepareUrl(String url) {
        // Same result as toMandateServiceUrl for any input.
        return toMandateServiceUrl(url);
    }

    public String post(String url, String json, boolean loadGsonConfiguration) throws IOException {
        // Forwards every argument to postJson, so the headers and the 15000 timeout are the same.
        return postJson(url, json, loadGsonConfiguration);
    }

    public Boolean fetchTransferStatus(String statusId) throws IOException {
        // statusId is sent as the Id query value of the transfer-mechanism status request.
        return getDataTransferMechanismStatus(statusId);
    }

    /**
     * The current rule of the driver the credentials name (the web service answers for that driver).
     */
    public EmployeeRule downloadEmployeeRule(String employeeId) throws IOException {
        // Delegates with a null timestamp, so the request carries an empty changeTimestampUTC. The
        // employeeId argument is not placed in the request, and the driver is identified by the
        // credentials header.
        return getEmployeeRule(null);
    }

    public ArrayList<UnitInspection> downloadUnitInspections(String unitId) throws IOException {
        // Passes the unit id through as the path segment of the recent-inspections download.
        return getRecentUnitInspections(unitId);
    }

    public void submitEldMalfunctionRegistries(EldMalfunctionRegistry[] eldMalfunctionRegistries) throws IOException {
        // Same request as submitMalfunctionRegistries, routed to the mandate service.
        submitMalfunctionRegistries(eldMalfunctionRegistries);
    }

    public void submitEmployeeLogEldEventAdditionalHours(EmployeeLogEldEventAdditionalHours[] additionalHours) throws IOException {
        // Same request as submitAdditionalHours, routed to the mandate service.
        submitAdditionalHours(additionalHours);
    }

    public boolean submitSelralinDriver(SelralinDriver selralinDriverData) throws IOException {
        // Returns the same true or false outcome as submitSelralinDriverChange.
        return submitSelralinDriverChange(selralinDriverData);
    }
}
