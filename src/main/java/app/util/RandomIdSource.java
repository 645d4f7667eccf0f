package app.util;

/**
 * The id source handed to SequenceIdGenerator and UnassignedDrivingPeriodController. R8 left only
 * its null checks (getClass()) at the call sites, so it carries no members of its own.
 */
public final class RandomIdSource {
}
