/*
 * Holds state for a batch of work: a results list, a set of seen ids, a list of pending
 * unidentified-event review holders, a task queue, and done, running and error flags. The
 * collections start empty, and the flags start false.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import app.peltevia.UnidentifiedEventReview;
import app.logs.ValueHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public final class SyncStateViewModel extends ViewModel {

    public final ArrayList results = new ArrayList();

    public HashSet<String> seenIds = new HashSet();

    public boolean isDone;

    public List<ValueHolder<UnidentifiedEventReview>> pendingTasks = new ArrayList();

    public final LinkedList taskQueue = new LinkedList();

    public boolean isRunning;

    public boolean hasError;
}
