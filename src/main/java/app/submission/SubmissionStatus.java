/*
 * Lists the states of a submission, each with a display label that toString returns.
 */
package app.submission;

public enum SubmissionStatus {
  PENDING("Pending"),
  SUBMITTING("Submitting"),
  RETRYING("Retrying"),
  FAILED("Failed"),
  SUCCESSFUL("Successful");

  public final String label;

  @Override
  public final String toString() {
    return this.label;
  }

  SubmissionStatus(String p_Text) {
    this.label = p_Text;
  }
}
