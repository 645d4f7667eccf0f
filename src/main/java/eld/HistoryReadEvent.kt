package eld

import app.logs.UnassignedPeriodState

/**
 * Handed to EobrReader.historyResultConsumer after the device's drive history (unidentified
 * driving periods) was read: the summary of the periods read.
 */
class HistoryReadEvent(val summary: UnassignedPeriodState?)
