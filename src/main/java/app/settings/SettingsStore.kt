package app.settings

import android.content.Context
import android.os.Build
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The settings, kept in the "settings" SharedPreferences and published as a StateFlow. */
class SettingsStore(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    private val mutableState = MutableStateFlow(
        SettingsValues(
            prefs.getString("device_name", null) ?: Build.MODEL,
            prefs.getBoolean("audio", true),
            prefs.getBoolean("mirror", true),
        )
    )

    @JvmField val state: StateFlow<SettingsValues> = mutableState.asStateFlow()

    /** Applies [transform] to the current values, saves the result and publishes it. */
    @Synchronized
    fun update(transform: (SettingsValues) -> SettingsValues) {
        val next = transform(mutableState.value)
        prefs.edit {
            putString("device_name", next.deviceName)
            putBoolean("audio", next.audioEnabled)
            putBoolean("mirror", next.mirrorEnabled)
        }
        mutableState.value = next
    }
}
