package tracking;

import java.util.ArrayList;

import tracking.state.BaseState;

/**
 * What a tracking state made of a fix: the events (duty events and tracking events, in order) and
 * the state that handles the next fix (null: the same state).
 */
public final class TrackingResult {
    public final ArrayList<Object> events = new ArrayList<>();
    public BaseState nextState;
}
