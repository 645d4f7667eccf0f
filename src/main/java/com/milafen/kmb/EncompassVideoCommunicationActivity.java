/*
 * Acts as a relay with no layout between this app and an external video package. onCreate reads
 * the incoming action and builds a matching explicit intent for that package, carrying the stored
 * video secret key. For most actions it also adds the session details from putKmbExtras. It starts
 * the intent only if the package can resolve it, then always finishes. buildUserInfoIntent and
 * putKmbExtras read the current SessionState and the ELD reader. isVideoIntegrationActive is a
 * separate static check on company and user state.
 */
package com.milafen.kmb;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.milafen.kmbapi.proxydata.CompanyConfigSettings;

import java.util.ArrayList;

import app.state.Employee;
import app.state.SessionState;
import app.logs.LogSession;
import splitcompat.EldDevice;
import app.eld.EobrReader;
import logging.Logger;
import app.rules.CodedValue;

public class EncompassVideoCommunicationActivity extends AppCompatActivity {

    /**
     * True only when the company enables video integration and the current user's exemption code
     * equals 5.
     */
    public static boolean isVideoIntegrationActive(){
       boolean isVideoIntegrationEnabled = SessionState.getInstance().getCompanyConfig().isVideoIntegrationEnabled();
       CodedValue exemption = SessionState.getInstance().getCurrentUser().exemption;
       return isVideoIntegrationEnabled && exemption.value == 5;
    }

    public static void putKmbExtras(Intent intent){
        // The copilot store is read as the login record: its first, second and fourth fields
        // become the user name, password and version extras.
        EldDevice copilot = SessionState.getInstance().copilotStore;

        boolean hasUser = (copilot != null);
        // isLoggedIn is always sent; every other extra is added only when the store exists.
        intent.putExtra("isLoggedIn", hasUser);

        if(hasUser){
            CompanyConfigSettings companyConfigSettings = SessionState.getInstance().getCompanyConfig();
            // previousUser supplies the employee extras, while isVideoIntegrationActive reads
            // getCurrentUser instead.
            LogSession logSession = SessionState.getInstance().previousUser;

            EobrReader.ConnectionState eobrConnectionState = EobrReader.getInstance().connectionState;
            String deviceModel = EobrReader.getInstance().getDeviceUnitId();
            String deviceId = EobrReader.getInstance().getDeviceSerialNumber();

            String username = (String) copilot.first;

            // The user name is sent in lower case; a null name stays null.
            intent.putExtra("kmbUsername", username == null ? null : username.toLowerCase());
            intent.putExtra("kmbPassword", (String) copilot.second);
            intent.putExtra("kmbVersionNumber", (String) copilot.fourth);

            Employee employee = logSession.driver;
            // Each group of extras is skipped when its source is null, so the receiver may get any
            // subset of them.
            if(employee != null){
                intent.putExtra("dmoEmployeeId", employee.employeeId);
                intent.putExtra("employeeFullName", employee.name);
                intent.putExtra("employeeCode", employee.employeeCode);
            }

            if(companyConfigSettings!=null){
                intent.putExtra("dmoCompanyName", companyConfigSettings.getDmoCompanyName());
                intent.putExtra("dmoCompanyId", companyConfigSettings.getDmoCompanyId());
                intent.putExtra("dmoUsername", companyConfigSettings.getDmoUsername());
                intent.putExtra("dmoPassword", companyConfigSettings.getDmoPassword());
                intent.putExtra("fleetId", companyConfigSettings.getLMFleetId());
                intent.putExtra("isVideoIntegrationEnabled", companyConfigSettings.isVideoIntegrationEnabled());
            }

            if(eobrConnectionState != null) {
                // eld_isOnline is true only for the ONLINE state. The tractor-number extra carries
                // the device unit id, and the serial-number extra carries the serial number.
                intent.putExtra("eld_isOnline", (eobrConnectionState == EobrReader.ConnectionState.ONLINE));
                intent.putExtra("eld_tractorNumber", deviceModel);
                intent.putExtra("eld_serialNumber", deviceId);
            }
        }
    }

    public Intent buildUserInfoIntent() {
        // The action, package and plain-text type must all match an activity in the video package
        // for resolveActivity below to succeed.
        Intent userInfoIntent = new Intent("com.milafen.encompassvideo.KellerMobileCommunicationActivity.kmbuserinformation");
        userInfoIntent.setType("text/plain");
        userInfoIntent.setPackage("com.milafen.encompassvideo");
        userInfoIntent.putExtra("secretKey", SessionState.getInstance().getAppSettings().getVideoSecretKey());

        // Returns null when nothing resolves, and session extras are added only to an intent that
        // can be delivered. Callers check for null before starting it.
        if (userInfoIntent.resolveActivity(getPackageManager()) != null) {
            putKmbExtras(userInfoIntent);
        }
        else {
            userInfoIntent = null;
        }
        return userInfoIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent gotIntent = getIntent();
        // A missing intent or action skips the switch, which would throw on a null string, and
        // goes straight to finish.
        if(gotIntent != null && gotIntent.getAction() != null) {
            Intent intent = null;
            String action = gotIntent.getAction();

            Logger.log("[EncVideoComm]", String.format("onCreate action: [%s]", action));
            switch (action) {
                // A user-info request is answered with the user details, or with nothing if the
                // video package cannot receive them.
                case "com.milafen.kmb.EncompassVideoCommunicationActivity.requestkmbuserinfo":
                    intent = buildUserInfoIntent();

                    if (intent != null)
                        startActivity(intent);

                    break;
                case "signalkmblogout":
                    // The logout signal carries only the secret key, with no session extras.
                    intent = new Intent("com.milafen.encompassvideo.KellerMobileCommunicationActivity.signalkmblogout");
                    intent.setType("text/plain");
                    intent.setPackage("com.milafen.encompassvideo");
                    intent.putExtra("secretKey", SessionState.getInstance().getAppSettings().getVideoSecretKey());

                    if (intent.resolveActivity(getPackageManager()) == null)
                        intent = null;
                    if (intent != null)
                        startActivity(intent);

                    break;
                case "signalkmbteamdriverswitch":
                    // A team-driver switch and ELD activation both send the session extras, so the
                    // receiver gets the current user and device state.
                    intent = new Intent("com.milafen.encompassvideo.KellerMobileCommunicationActivity.signalkmbateamdriverswitch");
                    intent.setType("text/plain");
                    intent.setPackage("com.milafen.encompassvideo");
                    intent.putExtra("secretKey", SessionState.getInstance().getAppSettings().getVideoSecretKey());

                    if (intent.resolveActivity(getPackageManager()) != null) {
                        putKmbExtras(intent);
                    } else {
                        intent = null;
                    }

                    if (intent != null)
                        startActivity(intent);
                    break;
                case "signalkmbstartupnewuser":
                    intent = buildUserInfoIntent();
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                case "signalkmbactivateeld":
                    intent = new Intent("com.milafen.encompassvideo.KellerMobileCommunicationActivity.signalkmbactivateeld");
                    intent.setType("text/plain");
                    intent.setPackage("com.milafen.encompassvideo");
                    intent.putExtra("secretKey", SessionState.getInstance().getAppSettings().getVideoSecretKey());

                    if (intent.resolveActivity(getPackageManager()) != null) {
                        putKmbExtras(intent);
                    } else {
                        intent = null;
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;

                case "signalkmbswitchtovideo":
                    // Check whether the video package is installed and launch it, followed by the
                    // user information, if it is found.

                    intent = null;
                    String packageName = null;
                    boolean isFound = false;

                    try {
                        // getPackageInfo throws NameNotFoundException when the package is not
                        // installed; the empty catch leaves isFound false.
                        getPackageManager().getPackageInfo("com.milafen.encompassvideo", 0);
                        isFound = true;
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    Logger.log("[EncVideoComm]", String.format("getEvPackageName isFound:[%b] packageName:{%s]", isFound, "com.milafen.encompassvideo"));

                    if (isFound) {
                        packageName = "com.milafen.encompassvideo";
                    }


                    if (!TextUtils.isEmpty(packageName)) {
                        // getLaunchIntentForPackage returns null for a package without a launcher
                        // entry, which also ends this case without starting anything.
                        intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    }

                    if (intent != null) {
                        Intent migrateIntent = buildUserInfoIntent();

                        // Builds one back stack: the launcher activity's declared parents, then
                        // its launch intent, then the user-info intent. startActivities then opens
                        // the video app with the user details delivered on top.
                        androidx.core.app.TaskStackBuilder taskStackBuilder = androidx.core.app.TaskStackBuilder.create(this);
                        ComponentName component = intent.getComponent();
                        // A launch intent may lack an explicit component. Resolving it gives
                        // addParentStack a component to read parents from; if that also fails, the
                        // parent stack is skipped.
                        if (component == null) {
                            component = intent.resolveActivity(getPackageManager());
                        }
                        if (component != null) {
                            taskStackBuilder.addParentStack(component);
                        }
                        taskStackBuilder.addNextIntent(intent);
                        if (migrateIntent != null)
                            taskStackBuilder.addNextIntent(migrateIntent);
                        taskStackBuilder.startActivities();
                    }
                    break;
            }//end switch
        }
        // Always finishes, whatever the action, so this activity never stays on screen.
        finish();
    }
}
