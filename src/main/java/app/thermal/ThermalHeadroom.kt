package app.thermal

import android.content.Context
import android.os.Build
import android.os.PowerManager

/** PowerManager's thermal headroom for the next 10 s; NaN when unknown. */
object ThermalHeadroom {
    @JvmStatic
    fun read(context: Context): Float {
        if (Build.VERSION.SDK_INT < 30) return Float.NaN
        val power = context.getSystemService(PowerManager::class.java) ?: return Float.NaN
        return power.getThermalHeadroom(10)
    }
}
