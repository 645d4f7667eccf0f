package protocol;

import java.util.ArrayList;

/**
 * One batch of drive-period records and the time span (UTC ms) the batch covers.
 */
public class DrivingData {
    public long startTime;
    public long endTime;
    public ArrayList<DriveRecord> records = new ArrayList<>();
}
