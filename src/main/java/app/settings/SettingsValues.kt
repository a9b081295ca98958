package app.settings

/** The user's settings: the name the PC shows, whether the microphone is sent, and the on-phone preview. */
data class SettingsValues(
    @JvmField val deviceName: String,
    @JvmField val audioEnabled: Boolean,
    @JvmField val mirrorEnabled: Boolean,
)
