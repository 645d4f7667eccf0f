/*
 * Immutable value for four network flags, compared and hashed field by field.
 */
package work.constraint;

/**
 * The state of the network.
 */
public final class NetworkState {
    public final boolean connected;
    public final boolean validated;
    public final boolean metered;
    public final boolean notRoaming;

    public NetworkState(
            boolean connected,
            boolean validated,
            boolean metered,
            boolean notRoaming) {
        this.connected = connected;
        this.validated = validated;
        this.metered = metered;
        this.notRoaming = notRoaming;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof NetworkState)) return false;

        NetworkState networkState = (NetworkState) other;
        if (connected != networkState.connected) return false;
        if (validated != networkState.validated) return false;
        if (metered != networkState.metered) return false;
        if (notRoaming != networkState.notRoaming) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Each flag adds a distinct power of 16, so all 16 combinations hash differently:
        // connected and metered give 1 + 256 = 257. Equal states always hash the same, matching
        // equals.
        int result = connected ? 1 : 0;
        if (validated) result += 16;
        if (metered) result += 256;
        if (notRoaming) result += 4096;
        return result;
    }

    @Override
    public final String toString() {
        return String.format(
                "[ Connected=%b Validated=%b Metered=%b NotRoaming=%b ]",
                connected, validated, metered, notRoaming);
    }
}
