package app.hos.detection

import app.vehicle.BusType
import com.milafen.kmbapi.eldCommunication.ixlanor.IxlanorHOSData

/**
 * Wrapper that derives sensor values from [IxlanorHOSData], with an odometer
 * priority that depends on the bus type.
 */
class IxlanorHOSDataEnhanced(val data: IxlanorHOSData) {

	/**
	 * Bus type code, [BusType.NONE_UNKNOWN] when not reported.
	 */
	private val busType: Int get() = data.busType ?: BusType.NONE_UNKNOWN.value

	/**
	 * GPS latitude in degrees (divide raw value by 1,000,000)
	 */
	val latitude: Float
		get() = (data.latitude?.toDouble()?.div(1_000_000) ?: 0.0).toFloat()

	/**
	 * GPS longitude in degrees (divide raw value by 1,000,000)
	 */
	val longitude: Float
		get() = (data.longitude?.toDouble()?.div(1_000_000) ?: 0.0).toFloat()

	/**
	 * Vehicle speed in km/h from V-bus sensor
	 */
	val speed: Int
		get() = data.vbusSpeed ?: 0

	/**
	 * Vehicle speed in mph from V-bus sensor
	 */
	val speedMph: Float
		get() = data.vbusSpeed?.toFloat()?.div(MILES_TO_KM) ?: 0f

	/**
	 * True when the engine RPM is above 100
	 */
	val isEngineRunning: Boolean
		get() = (data.rpm?.toInt() ?: 0) > 100

	/**
	 * Best available timestamp, or 0 when missing
	 */
	val bestTime: Long
		get() = data.bestTime ?: 0L

	/**
	 * Odometer reading in kilometers, see [odometerMeters].
	 */
	val odometerKm: Float
		get() {
			// For example, 123456 m gives 123.456 km.
			val odometerMeters = this.odometerMeters
			return odometerMeters / 1000f
		}

	/**
	 * Odometer reading in meters.
	 * Returns 0L if no usable odometer value is found.
	 *
	 * For J1939 and J1708 buses:
	 *   1. jbusPbmiOdo, if non-zero
	 *   2. jbusOmiOdo, if non-zero
	 *   3. pbmiOdo divided by 1000, if non-zero
	 *   4. vbusOdoTotal
	 *
	 * For other buses:
	 *   1. jbusPbmiOdo, if non-zero
	 *   2. vbusOdoTotal, if non-zero
	 *   3. jbusOmiOdo
	 */
	val odometerMeters: Long get() {
		// Check bus type to determine priority order
		val busTypeEnum = BusType.fromValue(busType)
		// A zero reading falls through to the next source; only the last source is returned as is.
		// On J1939 and J1708, pbmiOdo is scaled down by 1000, so 5,000,000 becomes 5,000. Unknown
		// bus types take the second order.
		if (busTypeEnum == BusType.J1939 || busTypeEnum == BusType.J1708) {
			// J-bus system: prefer J-bus → V-bus
			return data.jbusPbmiOdo?.takeIf { it.toInt() != 0 }
				?: data.jbusOmiOdo?.takeIf { it.toInt() != 0 }
				?: data.pbmiOdo?.takeIf { it.toInt() != 0 }?.let { (it / 1000).toLong() }
				?: data.vbusOdoTotal
				?: return 0L
		} else {
			// V-bus system: prefer V-bus → J-bus
			return data.jbusPbmiOdo?.takeIf { it.toInt() != 0 }
				?: data.vbusOdoTotal?.takeIf { it.toInt() != 0 }
				?: data.jbusOmiOdo
				?: return 0L
		}
	}

	/**
	 * The device's power cycle (boot count) the sample was taken in; 0 when not reported.
	 */
	val cycleId: Int
		get() = data.bootCount ?: 0

	/**
	 * J-bus engine hours, falling back to the reported engine hours.
	 */
	val engineHours: Long
		get() = data.jbusEngineHours ?: data.engineHours ?: 0L

	companion object {
		/**
		 * Kilometers per mile, so 100 km/h gives about 62.1 mph.
		 */
		const val MILES_TO_KM = 1.609344f
	}
}
