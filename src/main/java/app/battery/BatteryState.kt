package app.battery

/** One snapshot of BatteryStateTracker's state: level in percent (-1 unknown), temperature in °C. */
data class BatteryState(
    val level: Int,
    val isCharging: Boolean,
    val temperature: Double?,
    val thermalStatus: String,
    val lastUpdate: Long?,
    val thermalHeadroom: Float? = null,
)
