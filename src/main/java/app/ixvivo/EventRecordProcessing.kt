package app.ixvivo

import app.state.SessionState
import com.milafen.kmbapi.controller.utility.ErrorLogger
import app.eld.mandate.EobrConfigController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import logging.Logger

/**
 * Asynchronous method to initialize coroutines.
 */
suspend fun executeEventRecordProcessors(processor: HosDataProcessor, scope: CoroutineScope) {
    try {
        // With lastHosData present, UDR and the rest run in the background and live processing
        // starts at once; otherwise UDR and the engine hours check finish first.
        if (processor.lastHosData != null) {
            // Kick off immediately
            scope.launch { processFinish(processor) }
        } else {
            try {
            // Process queued and UDR data first
            processor.processUdrLoop()

            // Process unidentified and drive data in a separate coroutine
            scope.launch { processUnidentifiedAndDrive(processor) }

            // Handle engine hours verification on queued data and updating trip data
            val engineHoursChecker =
                EngineHoursChecker(processor.serialNumber.toString(), processor.hosProcessor)
            engineHoursChecker.checkEngineHours()
            } finally {
            // Each branch counts the latch down exactly once.
            SessionState.initLatch.countDown()
            }
        }

        // Process live data from the IXLANOR HOS Data Table
        processor.processLiveData(scope)
    } catch (e: CancellationException) {
            Logger.warn(
                "n",
                "Coroutine was cancelled: " + e.message
            )
    }
}

// Helper for processing ignition, unidentified, and drive data
private suspend fun processFinish(processor: HosDataProcessor) {
    try {
        processor.processUdrLoop()
        processUnidentifiedAndDrive(processor)
    } finally {
        // Counted down once UDR and the unidentified and drive steps finish or fail.
        SessionState.initLatch.countDown()
    }
}

private suspend fun processUnidentifiedAndDrive(processor: HosDataProcessor) {
    // Unidentified ignition event data
    val unidentifiedProcessor = processor.unidentifiedIgnitionEventDataProcessor
    // Each step is caught separately so a failure here does not skip drive data or the config
    // send.
    try {
        unidentifiedProcessor.processUnidentifiedEvents()
    } catch (cex: Exception) {
        ErrorLogger.report(null, cex)
        Logger.logException("u", cex, "Error processing unidentified ignition event data")
    }

    // Drive data
    val driveDataProcessor = processor.driveDataProcessor
    try {
        driveDataProcessor.readAllDriveData()
    } catch (cex: Exception) {
        ErrorLogger.report(null, cex)
        Logger.logException("b", cex, "Error processing drive data")
    }

    // Send configuration updates
    val configController = EobrConfigController()
    configController.sendConfigurationsToDmo()
}
