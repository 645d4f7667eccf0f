/*
 * Builds an IxlanorEventRecord from an integer key, a Joda DateTime and a raw list of event types.
 */
package app.datastore;

import com.milafen.kmbapi.proxydata.IxlanorEventRecord;

import java.util.ArrayList;

import org.joda.time.DateTime;

public interface IxlanorEventFactory {
    IxlanorEventRecord create(int ixlanorHOSDataKey, DateTime dateTime, ArrayList eventTypes);
}
