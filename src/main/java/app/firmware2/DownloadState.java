/*
 * Decides on a background thread whether the EOBR firmware should be upgraded, then sends the
 * state machine to history reading or back to waiting for a driving break. next() is polled
 * repeatedly: the first poll starts DownloadThread, and later polls return the same state until
 * the thread clears threadRunning. The thread reads the installed version from the device and asks
 * the server for the latest version, downloading its image into the fwImages folder when it is
 * missing. When no usable answer arrives it falls back to a bundled catalog version, and it
 * publishes the outcome through the static upgradeNeeded flag. The three static flags are shared
 * by every DownloadState instance and the thread.
 */
package app.firmware2;

import android.os.BaseBundle;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.milafen.kmbapi.R;
import com.milafen.kmbapi.controller.utility.NetworkUtil;
import com.milafen.kmbapi.controller.utility.ErrorLogger;
import com.milafen.kmbapi.controller.utility.GeneralUtilsKt;
import com.milafen.kmbapi.controller.utility.RestWebServiceHelper;
import com.milafen.kmbapi.proxydata.FirmwareVersion;
import com.milafen.kmbapi.proxydata.ProxyBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.data.dao.EobrConfigJsonReader;
import app.eld.UpgradeTask;
import app.datastore.RecordingController;
import app.download.FirmwareImageReader;
import app.eld.EobrReader;
import app.eld.FirmwareCatalog;
import app.eld.FirmwareUpgradeTask;
import logging.Logger;
import app.net.RestHelperHolder;
import app.state.FirmwareUpdate;
import app.state.SessionState;
import app.timesync.VersionComparator;

/** Retrieve FW from server in background and decide if EOBR firmware upgrade is needed. */
public final class DownloadState extends FirmwareState {

    /**
     * Set by next() when it launches DownloadThread and cleared by the thread when it ends,
     * including when the device is null; while it is true next() returns this state.
     */
    public static volatile boolean threadRunning;

    /**
     * True means the next poll should start a new check; next() clears it on launch and sets it
     * back when it leaves the state, so every later DownloadState starts one fresh check.
     */
    public static volatile boolean pending = true;

    /**
     * Result of the last completed check, written by the thread before threadRunning is cleared;
     * when the device is null it keeps its previous value.
     */
    public static volatile boolean upgradeNeeded;

    public DownloadState(UpgradeTask device, RecordingController recorder) {
        super(device, recorder);
        recorder.setLogMode(3);
        Logger.debug("b", "Firmware state");
    }

    @Override
    public final boolean isBlocking() {
        return true;
    }

    @Override
    public final FirmwareStep next() {
        if (pending && !threadRunning) {
            // See if there is an updated firmware. Start a background thread.
            pending = false;
            threadRunning = true;
            new Thread(new DownloadThread(device)).start();
        }
        // Both flags false means the thread has finished: a true upgradeNeeded leads to
        // HistoryReadState, a false one to DrivingWaitState.
        if (!pending && !threadRunning) {
            pending = true;
            return upgradeNeeded
                    ? new HistoryReadState(device, recorder)
                    : new DrivingWaitState(device, recorder);
        } else {
            return this;
        }
    }

    /**
     * Canonical paths resolve '..' and links, and the trailing separator stops a sibling folder
     * such as 'fwImages2' from matching 'fwImages'; for example, a server name '../x.bin' resolves
     * outside and returns false. An IOException is logged and treated as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            ErrorLogger.logError(null, ex);
            return false;
        }
    }

    public static final class DownloadThread extends Thread {

        public final UpgradeTask device;

        public DownloadThread(UpgradeTask device) {
            this.device = device;
        }

        @Override
        public final void run() {
            if (device != null) {
                // device must be a FirmwareUpgradeTask, or the cast throws ClassCastException.
                FirmwareUpgradeTask task = (FirmwareUpgradeTask) device;
                boolean upgrade;
                // When the trip cache is set to ignore updates, the result is simply no upgrade.
                if (!SessionState.getInstance().getTripCache().ignoreFirmwareUpdate) {
                    EobrReader reader = task.parent;
                    BaseBundle status = reader.getDeviceStatus();
                    int rc = status.getInt("rc");
                    // true is only a default: every branch below overwrites it, except the
                    // bundled-image path and the case where the installed version compares lower
                    // than the latest.
                    upgrade = true;
                    if (rc == 0) {
                        String installedVersion = status.getString(
                                SessionState.getString(R.string.mainfirmwarerevision));
                        FirmwareUpdate config = task.eldConfig;
                        config.installedVersion = installedVersion;
                        FirmwareUpdate catalogEntry = FirmwareCatalog.find(config.getDeviceType(),
                                task.eldConfig.getVendor(), installedVersion);
                        // A catalog entry marked up to date ends the check with no upgrade; an
                        // unknown version or an outdated entry goes on.
                        if (catalogEntry == null || !catalogEntry.isUpToDate()) {
                            // A bundled configuration uses its own image name and skips the server
                            // query, leaving upgrade true.
                            if (task.eldConfig.isBundled()) {
                                task.fileName = task.eldConfig.getImageName();
                            } else {
                                String serial = reader.getSerialNumber();
                                if (!GeneralUtilsKt.isNullOrEmpty(installedVersion)) {
                                    // Only the text before the first space is compared, for
                                    // example '1.2.3 beta' becomes '1.2.3'.
                                    installedVersion = installedVersion.split(" ")[0];
                                }
                                boolean online = NetworkUtil.isNetworkAvailable();
                                String latestVersion = null;
                                FirmwareVersion version;
                                if (!online) {
                                    version = null;
                                } else {
                                    String currentVersion = task.eldConfig.getVersion();
                                    // The first x.y.z group of the configured version supplies
                                    // major and minor for the query, for example 'v4.7.12' gives
                                    // major 4 and minor 7; with no match both are 0.
                                    Matcher matcher = Pattern.compile("\\d+\\.\\d+\\.\\d+")
                                            .matcher(currentVersion);
                                    int major;
                                    int minor;
                                    if (matcher.find()) {
                                        String[] parts = matcher.group().split("\\.");
                                        major = Integer.parseInt(parts[0]);
                                        minor = Integer.parseInt(parts[1]);
                                        Integer.parseInt(parts[2]);
                                    } else {
                                        major = 0;
                                        minor = 0;
                                    }
                                    // The REST helper is created lazily and shared through
                                    // RestHelperHolder.
                                    if (RestHelperHolder.instance == null) {
                                        RestHelperHolder.instance = new RestWebServiceHelper();
                                    }
                                    RestWebServiceHelper helper = RestHelperHolder.instance;
                                    FirmwareVersion serverVersion;
                                    try {
                                        // Syntax and parse errors in the reply and IOExceptions
                                        // from the request are logged and leave serverVersion
                                        // null, which later sends the code to the bundled
                                        // fallback.
                                        String json = helper.executeGet(String.format(
                                                "%s/CheckForFirmwareUpdate?eobrSerialNumber=%s&majorVersion=%d&minorVersion=%d",
                                                helper.baseUrl, serial, major, minor), null);
                                        ProxyBase parsed;
                                        try {
                                            parsed = helper.gson.fromJson(json, FirmwareVersion.class);
                                        } catch (JsonSyntaxException ex) {
                                            ErrorLogger.logError(null, ex);
                                            parsed = null;
                                        } catch (JsonParseException ex) {
                                            ErrorLogger.logError(null, ex);
                                            parsed = null;
                                        }
                                        serverVersion = (FirmwareVersion) parsed;
                                    } catch (IOException ex) {
                                        ErrorLogger.logError(null, ex);
                                        serverVersion = null;
                                    }
                                    // task.firmwareVersion is the value read at the end of this
                                    // branch, so clearing it after a failed download also discards
                                    // the server answer.
                                    task.firmwareVersion = serverVersion;
                                    if (serverVersion != null) {
                                        // Download the firmware image if it is not already stored.
                                        File imageDir = new File(SessionState.appContext.getFilesDir(),
                                                "/fwImages");
                                        String fileName = serverVersion.getFileName();
                                        if (isInsideDirectory(imageDir, new File(imageDir, fileName))) {
                                            // An image already on disk is reused without
                                            // downloading it again.
                                            if (!new File(imageDir, fileName).exists()) {
                                                try {
                                                    // Any failure while downloading or writing deletes
                                                    // the partial file, so a later check does not take
                                                    // it for a complete image.
                                                    byte[] image = FirmwareImageReader.download(serverVersion);
                                                    File dir = new File(SessionState.appContext.getFilesDir(),
                                                            "/fwImages");
                                                    dir.mkdirs();
                                                    String name = serverVersion.getFileName();
                                                    File file = new File(dir, name);
                                                    try (OutputStream stream = new BufferedOutputStream(
                                                            new FileOutputStream(file))) {
                                                        stream.write(image);
                                                    }
                                                } catch (Exception ex) {
                                                    ErrorLogger.logError(null, ex);
                                                    new File(imageDir, fileName).delete();
                                                    task.firmwareVersion = null;
                                                }
                                            }
                                            // fileName is taken from the server answer only when
                                            // the image is present or was just written.
                                            if (task.firmwareVersion != null) {
                                                task.fileName = task.firmwareVersion.getFileName();
                                            }
                                        } else {
                                            // A name that leads outside the folder is logged and
                                            // not downloaded, but task.firmwareVersion keeps the
                                            // server answer, so its version is still used below.
                                            ErrorLogger.logMessage(String.format(
                                                    "Firmware file name '%s' is outside the image folder",
                                                    fileName), false);
                                        }
                                    }
                                    version = task.firmwareVersion;
                                }
                                boolean required;
                                FirmwareUpgradeTask.VersionSource source;
                                // A server answer supplies the latest version and whether it is
                                // required, with NetworkCall as its source.
                                if (version != null) {
                                    latestVersion = version.getVersion();
                                    required = version.isRequired();
                                    source = FirmwareUpgradeTask.VersionSource.NetworkCall;
                                } else {
                                    source = null;
                                    required = false;
                                }
                                // The fallback runs when offline, when the request or the download
                                // failed, or when the answer had no version string.
                                if (latestVersion == null) {
                                    if (serial != null) {
                                        EobrConfigJsonReader configReader = new EobrConfigJsonReader(serial);
                                        configReader.queryItem(EobrConfigJsonReader.byIdQuery,
                                                new String[] {serial});
                                    }
                                    // Installed versions below 6.88.165 switch the configuration
                                    // to the catalog entry for that version and copy the installed
                                    // version over; the latest version then comes from the
                                    // configuration, with BundledDefault as its source.
                                    if (VersionComparator.compare(installedVersion, "6.88.165") < 0) {
                                        (task.eldConfig = FirmwareCatalog.find(2, "JJKA", "6.88.165"))
                                                .installedVersion = installedVersion;
                                    }
                                    latestVersion = task.eldConfig.getVersion();
                                    task.fileName = task.eldConfig.getImageName();
                                    source = FirmwareUpgradeTask.VersionSource.BundledDefault;
                                }
                                // Latest versions below 6.88.165 end the check with no upgrade.
                                if (VersionComparator.compare(latestVersion, "6.88.165") >= 0) {
                                    FirmwareUpdate current = task.eldConfig;
                                    // updateRequired is set when the server marked the version
                                    // required or when compareParts reports a difference between
                                    // the installed and latest components.
                                    boolean differs = VersionComparator.compareParts(
                                            current.installedVersion.split("\\."),
                                            latestVersion.split("\\."), 2) != 0;
                                    current.updateRequired = required || differs;
                                    // The configuration now carries the latest version, which
                                    // RestartState later compares with what the device reports.
                                    task.eldConfig.setVersion(latestVersion);
                                    // Equal versions mean no upgrade. A negative result leaves
                                    // upgrade at its default of true; a positive one defers to
                                    // upgradeAvailable.
                                    int comparison = VersionComparator.compare(installedVersion, latestVersion);
                                    if (comparison != 0) {
                                        if (comparison > 0) {
                                            boolean allowed;
                                            // source is never null here, because a missing latest
                                            // version always sets BundledDefault. NetworkCall
                                            // always allows the upgrade, LocalDatabase allows it
                                            // only when compareParts finds a difference, and any
                                            // other source, BundledDefault included, does not.
                                            switch (source) {
                                                case NetworkCall:
                                                    allowed = true;
                                                    break;
                                                case LocalDatabase:
                                                    allowed = VersionComparator.compareParts(
                                                            installedVersion.split("\\."),
                                                            latestVersion.split("\\."), 2) != 0;
                                                    break;
                                                default:
                                                    allowed = false;
                                                    break;
                                            }
                                            task.upgradeAvailable = allowed;
                                            // Hardware that reports rc 0 and version '2.5.1'
                                            // cannot take a latest version at or below 6.88.154,
                                            // so upgradeAvailable is forced false; for example, a
                                            // latest version of '6.88.150' is skipped.
                                            BaseBundle hardware = EobrReader.device.getHardwareInfo();
                                            String hardwareVersion = hardware.getString("HardwareVersion");
                                            boolean gen251 = hardware.getInt("rc") == 0
                                                    && "2.5.1".equals(hardwareVersion);
                                            if (gen251 && VersionComparator.compare(latestVersion, "6.88.154") <= 0) {
                                                Logger.warn("FirmwareUpgrade",
                                                        "skip upgrade because gen251 requires gt 6.88.154");
                                                task.upgradeAvailable = false;
                                            }
                                            upgrade = task.upgradeAvailable;
                                        }
                                    } else {
                                        upgrade = false;
                                    }
                                } else {
                                    upgrade = false;
                                }
                            }
                        } else {
                            upgrade = false;
                        }
                    } else {
                        upgrade = false;
                    }
                } else {
                    upgrade = false;
                }
                // Published before threadRunning is cleared, so the poll that sees the thread
                // finished also reads the new result.
                upgradeNeeded = upgrade;
            }
            // Cleared on every path, including a null device, so next() can always leave this
            // state.
            threadRunning = false;
        }
    }
}
