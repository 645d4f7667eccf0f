package com.milafen.kmbapi.kmbeobr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The ELD's running status counters, the first 20 bytes of a little-endian status record: device
 * clock (unsigned seconds since 1970), uptime, engine-on time and run time in seconds, and the id
 * of the newest stored record.
 */
public class StatusBuffer {
	public static final int SIZE = 20;

	private long timecode;
	private int uptimeSeconds;
	private int engineOnTimeSeconds;
	private int runTimeSeconds;
	private int lastEobrId;

	/**
	 * Reads the 20 bytes at the buffer's position and moves past them, leaving it little-endian.
	 */
	public static StatusBuffer FromByteBuffer(ByteBuffer bb) {
		bb.order(ByteOrder.LITTLE_ENDIAN);
		StatusBuffer buffer = new StatusBuffer();
		buffer.setTimecode((bb.getInt() & 0xFFFFFFFFL) * 1000L);
		buffer.setUptimeSeconds(bb.getInt());
		buffer.setEngineOnTimeSeconds(bb.getInt());
		buffer.setRunTimeSeconds(bb.getInt());
		buffer.setLastEobrId(bb.getInt());
		return buffer;
	}

	/**
	 * Device clock in UTC milliseconds.
	 */
	public long getTimecode() {
		return timecode;
	}

	public void setTimecode(long timecode) {
		this.timecode = timecode;
	}

	public int getUptimeSeconds() {
		return uptimeSeconds;
	}

	public void setUptimeSeconds(int uptimeSeconds) {
		this.uptimeSeconds = uptimeSeconds;
	}

	public int getEngineOnTimeSeconds() {
		return engineOnTimeSeconds;
	}

	public void setEngineOnTimeSeconds(int engineOnTimeSeconds) {
		this.engineOnTimeSeconds = engineOnTimeSeconds;
	}

	public int getRunTimeSeconds() {
		return runTimeSeconds;
	}

	public void setRunTimeSeconds(int runTimeSeconds) {
		this.runTimeSeconds = runTimeSeconds;
	}

	public int getLastEobrId() {
		return lastEobrId;
	}

	public void setLastEobrId(int lastEobrId) {
		this.lastEobrId = lastEobrId;
	}
}
