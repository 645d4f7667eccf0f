package actions;

import android.os.Bundle;

/**
 * What a BaseFragment asks of its host activity.
 */
public interface BaseFragmentActions {
    void refresh();

    void navigateTo(Class<?> activityClass, Bundle extras);
}
