package app.datastore;

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData;

import java.util.ArrayList;

public interface IxlanorHosStore {
    /**
     * Returns a raw ArrayList. Callers cast each element.
     */
    ArrayList listHosData(String str);

    IxlanorHOSData readHosData(int i, String str);

    void saveHosData(IxlanorHOSData ixlanorHOSData);
}
