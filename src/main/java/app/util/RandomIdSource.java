package app.util;

/**
 * The id source handed to SequenceIdGenerator and UnassignedDrivingPeriodController. The call
 * sites only check it for null (getClass()), so it carries no members of its own.
 */
public final class RandomIdSource {
}
