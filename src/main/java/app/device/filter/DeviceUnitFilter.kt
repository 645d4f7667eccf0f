/*
 * Keeps only those discovered IXLANOR devices whose serial number matches a unit read through
 * UnitDao, and renames each kept device to that unit's code. Devices of any other model pass
 * through unchanged. A serial-to-code map is built from the stored units, then a copy of the
 * device list is walked once with an iterator.
 */
package app.device.filter

import app.data.dao.UnitDao
import app.eld.mandate.UnitDownloader
import bluetooth.DeviceSettings
import com.milafen.kmbapi.proxydata.Unit
import app.device.DeviceModel

class DeviceUnitFilter {

    companion object {

        @JvmStatic
        fun filterDevices(devices: MutableList<DeviceSettings>): ArrayList<DeviceSettings> {
            UnitDownloader()
            // If two units share a serial, associateBy keeps the code of the later one in this
            // list.
            val unitCodes = UnitDao().queryList(UnitDao.selectAllQuery, null)
            // The copy leaves the caller's list as it was; only the DeviceSettings objects in it
            // are changed.
            val discoveredDevices = devices.toMutableList()

            // Take serial numbers from servers unitsCodes of android app
            val serialNumberToCodeMap = unitCodes.associateBy(
                { it.getEobrSerialNumber() },
                { it.code }
            )

            val iterator = discoveredDevices.iterator()
            while (iterator.hasNext()) {
                val device = iterator.next()
                if (device.model == DeviceModel.IXLANOR) {
                    // Take serial numbers expecting "ELD XXXXXXXX" from device
                    val exctractedSerialNumber = device.deviceId ?: device.name.replace("ELD ", "")
                    // A non-null deviceId is used as the serial; otherwise "ELD 12345678" gives
                    // "12345678". A device whose serial matches no unit is removed.
                    if (!serialNumberToCodeMap.containsKey(exctractedSerialNumber))
                        iterator.remove()
                    else{
                        device.name =  serialNumberToCodeMap[exctractedSerialNumber] ?: device.name
                        device.deviceId = exctractedSerialNumber

                        //small cleanup for IXLANOR serialID as usual
                        if (DeviceSettings.current.model == DeviceModel.IXLANOR)
                            // Strips non-digits from the current device's id, so "A-123" becomes
                            // "123".
                            DeviceSettings.current.deviceId =
                                DeviceSettings.current.deviceId.replace("[^0-9]".toRegex(), "")
                    }

                }
            }

            return ArrayList(discoveredDevices)
        }
    }
}
