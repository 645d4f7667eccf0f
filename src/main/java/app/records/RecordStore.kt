package app.records

import app.hos.detection.IxlanorHOSDataEnhanced

/**
 * Keeps the reference sample and the newest sample of a stream of HOS records; update takes a
 * new sample in and returns the one to persist.
 */
interface RecordStore {
    fun setReference(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced)

    fun getReference(): IxlanorHOSDataEnhanced?

    fun getLast(): IxlanorHOSDataEnhanced?

    fun update(ixlanorHOSDataEnhanced: IxlanorHOSDataEnhanced): IxlanorHOSDataEnhanced
}
