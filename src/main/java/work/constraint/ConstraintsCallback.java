package work.constraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks for {@link WorkConstraintsTracker} to be notified of changes related to constraints.
 */
public interface ConstraintsCallback {

  /**
   * The list is a raw ArrayList, so the compiler does not check its element type.
   */
  void onWorkSpecsChanged(ArrayList workSpecIds);

  /**
   * Notified when a list of {@link WorkSpec} ids have all their constraints met.
   *
   * @param workSpecIds List of {@link WorkSpec} ids
   */
  void onConstraintsMet(List<String> workSpecIds);
}
