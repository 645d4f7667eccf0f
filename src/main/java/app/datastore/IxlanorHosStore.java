/*
 * Saves IxlanorHOSData and reads it back by serial number, either one record by key or a raw list.
 */
package app.datastore;

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData;

import java.util.ArrayList;

public interface IxlanorHosStore {
    ArrayList listHosData(String serialNumber);

    IxlanorHOSData readHosData(int key, String serialNumber);

    void saveHosData(IxlanorHOSData ixlanorHOSData);
}
