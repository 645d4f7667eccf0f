/*
 * One shared EventComparator, built with argument 1, for callers to reuse.
 */
package app.timesync;

import app.viewmodel.EventComparator;

public final class SharedInstances {
    public static final EventComparator SHARED_INSTANCE = new EventComparator(1);
}
