package app.eld

import app.logs.UnassignedPeriodState

/**
 * Posted to EobrReader.driveDataObserver after the unidentified driving periods were read: the
 * summary of all periods read.
 */
class DriveDataReadEvent(val summary: UnassignedPeriodState?)
