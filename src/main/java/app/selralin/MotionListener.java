package app.selralin;

/**
 * Single-method callback through which implementers receive one ExtendedTelemetryRecord of motion
 * data.
 */
public interface MotionListener {
    void onMotionData(ExtendedTelemetryRecord motionData);
}
