/*
 * A check that callers evaluate on demand, answering true or false.
 */
package checks;

public interface Condition {
  boolean isSatisfied();
}
