/*
 * One firmware catalog entry that Gson builds from JSON; SessionState.getAppSettings parses the
 * raw firmware_updates resource into an array of these. @SerializedName binds the private fields
 * to JSON keys, and the field initializers give false or null to any key the JSON leaves out.
 * Several getters are second names for the same field: getDeviceType and getGeneration, getVendor
 * and getMaker, getImageName and getImageFileName, isUpToDate and isDefaultVersion.
 * installedVersion and updateRequired are plain public fields that hold the result of a version
 * check.
 */
package app.state;

import com.google.gson.annotations.SerializedName;

public final class FirmwareUpdate {
    public String displayName;
    public boolean active;

    @SerializedName("generation")
    private int generation;
    @SerializedName("maker")
    private String maker;
    @SerializedName("autoInstall")
    private boolean autoInstall = false;
    @SerializedName("version")
    private String version = null;
    @SerializedName("updateBootLoader")
    private boolean updateBootLoader = false;
    @SerializedName("firmwarePatchId")
    private long firmwarePatchId;
    @SerializedName("readHistoryFirst")
    private boolean readHistoryFirst = false;
    @SerializedName("forceUpdate")
    private boolean forceUpdate = false;
    @SerializedName("preventOverwrite")
    private boolean preventOverwrite = false;
    @SerializedName("defaultVersion")
    private boolean defaultVersion = false;
    @SerializedName("imageFileName")
    private String imageFileName = null;

    public final boolean isDefaultVersion() {
        return this.defaultVersion;
    }

    public final boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public final int getGeneration() {
        return this.generation;
    }

    public final String getImageFileName() {
        return this.imageFileName;
    }

    public final String getMaker() {
        return this.maker;
    }

    public final boolean isPreventOverwrite() {
        return this.preventOverwrite;
    }

    public final boolean isReadHistoryFirst() {
        return this.readHistoryFirst;
    }

    public final String getVersion() {
        return this.version;
    }

    /**
     * Overwrites the parsed catalog version on this object only.
     */
    public final void setVersion(String version) {
        this.version = version;
    }

    /** The version the unit runs, read from it before the check. */
    public String installedVersion;

    /** The check decided the unit must take the catalog version. */
    public boolean updateRequired;

    public final int getDeviceType() {
        return this.generation;
    }

    public final String getVendor() {
        return this.maker;
    }

    public final String getImageName() {
        return this.imageFileName;
    }

    /** The app carries the image of this entry. */
    public final boolean isBundled() {
        // True for any non-null image file name.
        return this.imageFileName != null;
    }

    /** The entry is the maker's current (default) version. */
    public final boolean isUpToDate() {
        return this.defaultVersion;
    }
}
