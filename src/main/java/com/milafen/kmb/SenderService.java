package com.milafen.kmb;

/**
 * The sender EobrService keeps for sending the ELD's data. A new status other than driving stops
 * it while it is running.
 */
public class SenderService {
    public enum State { STATE_STOPPED, STATE_RUNNING }

    public volatile State state = State.STATE_STOPPED;

    public void start() {
        state = State.STATE_RUNNING;
    }

    public void stop() {
        state = State.STATE_STOPPED;
    }
}
