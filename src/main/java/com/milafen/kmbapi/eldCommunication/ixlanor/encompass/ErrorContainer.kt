package com.milafen.kmbapi.eldCommunication.ixlanor.encompass

import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData
import com.milafen.kmbapi.proxydata.IxlanorEventRecord

/**
 * Class: ErrorContainer
 *
 * Represents error container
 *
 * @property ixlanorEventRecord
 * @property ixlanorHOSData
 */
data class ErrorContainer(
    val ixlanorEventRecord: IxlanorEventRecord,
    val ixlanorHOSData: IxlanorHOSData
)
