/*
 * Holds one odometer segment in miles, together with a tolerance, and reports its distance and the
 * distance over the tolerance in kilometres.
 */
package app.device.filter;

public final class OdometerSegment {

    public String label;
    public float startOdometer;
    public float endOdometer;
    public int toleranceMiles;

    /**
     * Each reading is converted and rounded on its own. Start 100, end 150 and tolerance 20 give
     * 241 - 161 = 80 km, minus 32 km, which is 48. If either reading's whole part is 0 or less, or
     * the end is below the start, the result is 0.
     */
    public final int getExcessDistance() {
        int extraMiles = 0;
        int totalDistance = 0;

        if ((int) this.startOdometer > 0
                && (int) this.endOdometer > 0
                && (int) this.endOdometer >= (int) this.startOdometer) {
            totalDistance = Math.round(this.endOdometer * 1.609344F) -
                    Math.round(this.startOdometer * 1.609344F);
        }

        if (totalDistance > Math.round(this.toleranceMiles * 1.609344F))
            extraMiles = totalDistance - Math.round((float) this.toleranceMiles * 1.609344F);
        return extraMiles;
    }

    /** Kilometers driven in the segment (readings converted and rounded on their own), -1 when unknown. */
    public final int getDistance() {
        // Unlike getExcessDistance, a zero start reading is accepted here.
        if (this.startOdometer < 0 || this.endOdometer < this.startOdometer) {
            return -1;
        }
        return Math.round(this.endOdometer * 1.609344F) - Math.round(this.startOdometer * 1.609344F);
    }
}
