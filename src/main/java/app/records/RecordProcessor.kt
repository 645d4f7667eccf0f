package app.records

import app.hos.detection.IxlanorHOSDataEnhanced

/**
 * Decodes the HOS messages a device sends and stores them: the primary store takes records with a
 * sequence number (unidentified driving records), the secondary store the live ones.
 */
interface RecordProcessor {
    val lastRecord: IxlanorHOSDataEnhanced?
    val secondaryStore: RecordStore?
    val primaryStore: RecordStore?

    fun processMessage(messageByteArray: ByteArray, sequenced: Boolean): Boolean
}
