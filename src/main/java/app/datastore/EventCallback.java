/*
 * Single-method callback that receives an EventState through onDataReceived.
 */
package app.datastore;

import app.eld.EventState;

public interface EventCallback {
    void onDataReceived(EventState eventState);
}
