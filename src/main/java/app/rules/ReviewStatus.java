/*
 * Three review states, plus an empty Companion holder class with no members.
 */
package app.rules;

public enum ReviewStatus {
    PENDING,
    REJECTED,
    ACCEPTED;

    public static final ReviewStatusCompanion Companion = new ReviewStatusCompanion();
    public static final class ReviewStatusCompanion {
    }
}
