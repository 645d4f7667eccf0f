package app.ixvivo

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import app.data.dao.IxlanorHosDataTable

/**
 * Tracks state required to detect HOS jumps between sequential HOS records.
 * @param ixlanorHosDataList HOS records to process; synthetic records are appended to it
 */
class HosJumpTracker(ixlanorHosDataList: ArrayList<IxlanorHOSData>) {
    /**
     * The previous record in the pass; null means the next record only seeds the state.
     */
    var lastHosData: IxlanorHOSData? = null
    var isDriving = false
    /**
     * The first record where driving stopped; null while moving or not driving.
     */
    var stopHosData: IxlanorHOSData? = null
    val hosDataList: MutableList<IxlanorHOSData> = ixlanorHosDataList
    val store: IxlanorHosDataTable = IxlanorHosDataTable()

    companion object {

        // True when more than six minutes passed between the two records
        @JvmStatic
        fun isDriveOffWindowExceeded(runningStartData: IxlanorHOSData?, data: IxlanorHOSData): Boolean {
            // 360000 ms is six minutes. Both records and their best times must be non-null, or the
            // !! throws.
            return data.bestTime!! - runningStartData!!.bestTime!! > 360000L
        }
    }
}
