package callbacks;

import android.os.Bundle;

/**
 * An activity that shows the off-duty timer fragment (ShowOffDutyFrag) above its content.
 */
public interface OffDutyHost {
    /** Finds the fragment the layout holds; the fragment calls it once it is created. */
    void findOffDutyFragment();

    void setupOffDutyScreen();

    void setupOffDutyScreenWithState(Bundle savedInstanceState);

    void refreshOffDutyStatus();

    void hideOffDutyFragment();
}
