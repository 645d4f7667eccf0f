/*
 * Resolves a device identifier. On a compliance tablet it uses the first line of KMB/imei.txt on
 * external storage, then falls back to the Android secure id, then to "Default".
 * isComplianceTablet reports true when the trip cache forces the mode, or when external storage is
 * mounted and KMB/complianceTablet.txt exists. A failed read is logged once, guarded by the shared
 * FileUtils.isPatched flag.
 */
package com.milafen.kmbapi.controller.utility;

import android.os.Environment;
import android.provider.Settings;

import app.playcore.ipc.FileUtils;
import app.state.SessionState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class DeviceIdHelper
{
    public static String getDeviceId()
    {
        BufferedReader reader = null;
        String result = null;

        if (isComplianceTablet())
        {
            String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            String kmbFolder = sdCard + "/KMB";

            File imeiFile = new File(kmbFolder, "imei.txt");

            try
            {
                reader = new BufferedReader(new FileReader(imeiFile));
                // Only the first line is used; an empty file makes readLine return null, so the
                // Android id takes over below.
                result = reader.readLine();

            }
            catch (IOException e) {
                // Log the failure only once
                if (!FileUtils.isPatched) {
                    ErrorLogger.logError("DeviceInfo - Exception Retrieving IMEI: " + e.getMessage(), false);
                    FileUtils.isPatched = true;
                }
            }
            finally
            {
                try
                {
                    reader.close();
                }
                catch(Exception ex)
                {
                    app.eld.mandate.ExceptionReport.log(ex, new StringBuilder(), ": ", ex, "UnhandledCatch");
                }
            }
        }

        if (result == null) {
            // Reached on other devices, after a read failure or with an empty imei file;
            // SessionState.appContext must already be set.
            result = Settings.Secure.getString(SessionState.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // Without an IMEI or an Android id the device is known as "Default" (the user's session
        // carries no device id of its own).
        if (result == null)
        {
            result = "Default";
        }

        return result;
    }

    public static boolean isComplianceTablet()
    {
        // The forced flag wins before any storage check, so the imei file is read even without the
        // marker file.
        if (SessionState.getInstance().getTripCache().forceComplianceTabletMode)
            return true;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Any error while checking the folder is swallowed and counts as not a compliance
            // tablet.
            try
            {
                String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
                String kmbFolder = sdCard + "/KMB";

                File folder = new File(kmbFolder);
                if (folder.exists())
                {
                    File kmbFile = new File(folder + "/complianceTablet.txt");

                    // Only the marker file's existence matters; its content is never read.
                    return kmbFile.exists();
                }
            }
            catch (Throwable e)
            {
            }
        }
        return false;
    }

}
