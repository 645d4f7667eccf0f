/*
 * Decodes one MessagePack HOS message per call into an IxlanorHOSData record, wraps it as
 * IxlanorHOSDataEnhanced, and routes it by its UDR sequence number. processMessage copies known
 * map keys onto the record and fills in a default driver ID and sequence number. It then feeds the
 * record to one of two GpsUncertaintyProcessor queues and hands it to a primary or secondary
 * RecordStore. Each store is created on first use and reused by later calls on the same instance.
 * The record the store returns from update is the one saved through IxlanorHosDataTable.
 */
package app.ixvivo

import app.data.dao.IxlanorHosDataTable
import app.hos.detection.IxlanorHOSDataEnhanced
import app.records.RecordProcessor
import app.records.RecordStore
import app.timesource.TimeSource
import app.timesync.DeviceTimeKeeper
import com.milafen.kmbapi.controller.utility.ErrorLogger
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import kotlin.math.abs
import ixlanor.codec.ArrayValue
import ixlanor.codec.Float32Value
import ixlanor.codec.Int32Value
import ixlanor.codec.MapValue
import ixlanor.codec.MpString
import ixlanor.codec.MsgPack
import ixlanor.codec.UInt16Value
import ixlanor.codec.UInt32Value
import ixlanor.codec.UInt64Value
import ixlanor.codec.UInt8Value

class HosProcessor(_serialNumber: Int) : RecordProcessor {
    /**
     * Set only on the branch for records that still have no sequence number after defaulting;
     * sequenced records leave it unchanged.
     */
    override var lastRecord: IxlanorHOSDataEnhanced? = null
        private set
    override var secondaryStore: RecordStore? = null
        private set
    private val dataPersist = IxlanorHosDataTable()
    private val parser = MsgPack()
    /**
     * Created from the first record that has a sequence number, then reused for every later one on
     * this instance.
     */
    override var primaryStore: RecordStore? = null
        private set

    /* Receives records without a UDR sequence number. */
    private val unsequencedQueue = GpsUncertaintyProcessor()

    /* Receives records with a UDR sequence number. */
    private val sequencedQueue = GpsUncertaintyProcessor()
    private val fallbackRecord: IxlanorHOSDataEnhanced? = null
    private val serialNumber: Int = _serialNumber

    /**
     * Returns false and stores nothing when the bytes are empty, do not unpack to a map, or unpack
     * to an empty map; otherwise returns true once the record is saved.
     */
    override fun processMessage(messageByteArray: ByteArray, sequenced: Boolean): Boolean {
        if (messageByteArray.isEmpty()) {
            return false
        }

        // This first unpack only validates: any exception, including the one thrown for a non-map
        // result, is logged and ends the call.
        val m = try {
            MsgPack.Unpacker(messageByteArray.toUByteArray()).unpack() as? MapValue
                ?: throw IllegalArgumentException("Invalid MessagePack data.")
        } catch (e: Exception) {
            ErrorLogger.logError("HOSProcessor saveHOSData(): No MessagePack data.", e)
            return false
        }
        if (m.value.isEmpty()) {
            ErrorLogger.log("HOSProcessor saveHOSData(): Empty HOS record.", false)
            return false
        }

        // Unpacks the same bytes again to read fields; the unchecked cast depends on the check
        // above having already produced a map from these bytes.
        val hosMap = MsgPack.Unpacker(messageByteArray.toUByteArray()).unpack() as MapValue
        val r = IxlanorHOSData()

        /* Copy the known HOS message fields onto the record; unknown keys and mismatched types are skipped. */
        for ((key, value) in hosMap.value) {
            when (key) {
                "BN" -> r.bootCount = (value as? UInt16Value)?.value?.toInt()
                "BT" -> if (value is ArrayValue) {
                    val items = value.value
                    if (items.size == 3) {
                        // Seconds become milliseconds, so 5 becomes 5000; the elvis keeps a time
                        // already taken from LOC, so whichever of BT or LOC comes first in the map
                        // wins.
                        r.bestTime = r.bestTime ?: (items[0] as? UInt32Value)?.let { it.value.toLong() * 1000 }
                        r.bestTimeSource = (items[1] as? UInt8Value)?.value?.toShort()
                        r.bestTimeOffset = (items[2] as? UInt32Value)?.value?.toLong()
                    }
                }
                "EH" -> r.engineHours = (value as? UInt32Value)?.value?.toLong()
                "GS" -> r.gpsLock = (value as? UInt8Value)?.value?.toShort()
                "HP" -> r.gpsPdop = (value as? UInt8Value)?.value?.toShort()
                "LN" -> r.longitude = r.longitude ?: (value as? Int32Value)?.value
                "LT" -> r.latitude = r.latitude ?: (value as? Int32Value)?.value
                "MI" -> if (value is ArrayValue) {
                    val items = value.value
                    // An array gives the total first and an optional trip value second; a bare
                    // UInt32 sets only the total.
                    r.gpsOdoTotal = (items.getOrNull(0) as? UInt32Value)?.value?.toLong()
                    if (items.size > 1) {
                        r.gpsOdoTrip = (items[1] as? UInt32Value)?.value?.toLong()
                    }
                } else if (value is UInt32Value) {
                    r.gpsOdoTotal = value.value.toLong()
                }
                "OB" -> r.busType = (value as? UInt16Value)?.value?.toInt()
                "RM" -> r.rpm = (value as? UInt16Value)?.value?.toInt()
                "SV" -> r.gpsSatellites = (value as? UInt8Value)?.value?.toShort()
                "UT" -> r.udrDeviceUptime = (value as? UInt32Value)?.value?.toLong()
                "VN" -> r.vin = (value as? MpString)?.value
                "DID" -> if (value is UInt32Value) {
                    r.driverID = value.value.toLong()
                } else if (value is UInt64Value) {
                    r.driverID = value.value.toLong()
                }
                "JEH" -> if (value is ArrayValue) {
                    // Only the second element is read; the first is ignored, and a one-element
                    // array leaves the field unset.
                    val items = value.value
                    if (items.size > 1) {
                        r.jbusEngineHours = (items[1] as? UInt32Value)?.value?.toLong()
                    }
                } else if (value is UInt32Value) {
                    r.jbusEngineHours = value.value.toLong()
                }
                "LOC" -> if (value is MapValue) {
                    // Coordinates and time set by the top-level LT, LN or BT keys are kept, so LOC
                    // only fills gaps; QUAL and HACC are always taken from here.
                    r.latitude = r.latitude ?: (value.value["LT"] as? Int32Value)?.value
                    r.longitude = r.longitude ?: (value.value["LN"] as? Int32Value)?.value
                    r.bestTime = r.bestTime ?: (value.value["UTC"] as? UInt32Value)?.let { it.value.toLong() * 1000 }
                    r.qual = (value.value["QUAL"] as? UInt16Value)?.value?.toInt()
                    r.horizAcc = (value.value["HACC"] as? UInt8Value)?.value?.toShort()
                }
                "MPG" -> if (value is ArrayValue) {
                    val items = value.value
                    if (items.size == 3) {
                        r.mpgExpMovingAvg = (items[0] as? UInt16Value)?.value?.toInt()
                        r.mpgCumMovingAvg = (items[1] as? UInt16Value)?.value?.toInt()
                        r.mpgTripMovingAvg = (items[2] as? UInt16Value)?.value?.toInt()
                    }
                }
                "OMI" -> if (value is ArrayValue) {
                    val items = value.value
                    // Exactly two elements are required here, while JOMI below accepts three or
                    // more and ignores any extras.
                    if (items.size == 2) {
                        r.vbusOdoTotal = (items[0] as? UInt32Value)?.value?.toLong()
                        r.vbusOdoTrip = (items[1] as? UInt32Value)?.value?.toLong()
                    }
                } else if (value is UInt32Value) {
                    r.vbusOdoTotal = value.value.toLong()
                }
                "SPT" -> r.vbusSpeed = (value as? UInt16Value)?.value?.toInt()
                "JOMI" -> if (value is ArrayValue) {
                    val items = value.value
                    if (items.size >= 3) {
                        r.jbusOmiOdo = (items[0] as? UInt32Value)?.value?.toLong()
                        r.jbusPbmiOdo = (items[1] as? UInt32Value)?.value?.toLong()
                        r.jbusTripOdo = (items[2] as? UInt32Value)?.value?.toLong()
                    }
                }
                "PBMI" -> if (value is MapValue) {
                    r.pbmiOdo = (value.value["KM"] as? Float32Value)?.value
                }
                "USEQ" -> r.udrSeqNum = (value as? UInt32Value)?.value?.toLong()
            }
        }

        val enhancedRecord = IxlanorHOSDataEnhanced(r)
        val hosData = enhancedRecord.data

        // Every record is stamped with this processor's serial number before routing.
        hosData.serialNumber = serialNumber
        // This default runs before the sequence-number fill below, so an unsequenced message
        // without USEQ gets driver ID 1 and then sequence number 999999.
        if (hosData.driverID == null) {
            hosData.driverID = if (hosData.udrSeqNum == null) 1L else 0L
        }
        // After this step a null sequence number remains only when sequenced is true and the
        // message had no USEQ, so only those records reach the time-adjusting branch below.
        if (!sequenced && hosData.udrSeqNum == null) {
            hosData.udrSeqNum = 999999L
        }

        // The queue choice uses the sequence number after the fill, so unsequenced messages land
        // in the sequenced queue.
        if (hosData.udrSeqNum != null) {
            sequencedQueue.update(enhancedRecord)
        } else {
            unsequencedQueue.update(enhancedRecord)
        }

        val r2: IxlanorHOSDataEnhanced

        val s: RecordStore = if (hosData.udrSeqNum != null) {
            r2 = enhancedRecord
            // The first routed record seeds the tracker and assigns it to primaryStore in the same
            // expression.
            primaryStore ?: TripDataTracker(enhancedRecord).also { primaryStore = it }
        } else {
            /* Records without a sequence number get the device time when they carry none
             * or one that is too far off.
             */
            val millis = (DeviceTimeKeeper.getInstance() as DeviceTimeKeeper).currentTime().millis
            /* Truncate current time to whole seconds */
            val roundedNow = 1000L * (millis / 1000L)
            // A missing time is replaced by the device time truncated to whole seconds, for
            // example 12345 ms becomes 12000.
            if (hosData.bestTime == null) {
                hosData.bestTime = roundedNow
                hosData.bestTimeSource = TimeSource.ENCOMPASS.value
            } else {
                /* For recorded time, give a tolerance of up to one minute between current time
                 * and received record.
                 */
                val deltaTime = roundedNow - (hosData.bestTime ?: 0L)
                // The test is strictly greater than one minute: with now at 120000 ms, a bestTime
                // of 50000 differs by 70000 and is replaced, while a difference of exactly 60000
                // is kept.
                if (abs(deltaTime) > 60 * 1000L) {
                    hosData.bestTime = roundedNow
                    hosData.bestTimeSource = TimeSource.ENCOMPASS.value
                }
            }
            lastRecord = enhancedRecord
            r2 = enhancedRecord
            // The secondary tracker is built from fallbackRecord rather than the current record,
            // then reused on later calls.
            secondaryStore ?: TripDataTracker(fallbackRecord).also { secondaryStore = it }
        }

        // The record returned by the store's update, not r2, is the one persisted.
        val r1: IxlanorHOSDataEnhanced = s.update(r2)

        dataPersist.save(r1.data)

        return true
    }
}
