package app.ixvivo

import app.hos.model.Thresholds

suspend fun startLiveDataProcessing(
    processor: HosDataProcessor,
    thresholds: Thresholds
) {
    // After UDR is complete, transition to live processing
    // This loop never terminates immediately, so
    // only execute it once done with all previous data
    val liveDataProcessor = LiveDataProcessor(
        thresholds,
        processor.serialNumber
    )
    // Set the sink to the live data processor
    processor.sink = liveDataProcessor
    // Set the sink first; this call suspends for as long as the loop runs.
    liveDataProcessor.processLiveData()
}
