package rules;

/**
 * What a runtime permission request is for (PermissionHelper.requestPermissions): the request code
 * the system answer comes back with, which also picks the rationale text (6, 7 and 8 have one),
 * and a description for the log.
 */
public final class VehicleCapabilities {
    public final int requestCode;
    public final String description;

    public VehicleCapabilities(int requestCode, String description) {
        this.requestCode = requestCode;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
