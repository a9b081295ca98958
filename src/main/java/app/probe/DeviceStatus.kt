package app.probe

import app.battery.BatteryStateTracker

import app.camera.DeviceCaps

import app.pairing.PairingStore
import app.settings.SettingsStore

import crypto.CryptoUtils

import app.discovery.AdbWifiChecker
import app.discovery.PcDiscovery

import com.torbevio.app.PhoneCamApp

import pcam.pairing.DeviceIdentity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.core.content.edit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Holds the device identity and caches camera capabilities. Camera enumeration is retried once
 * CAMERA permission has been granted after a cached attempt made without it.
 */
class DeviceStatus(@JvmField val app: PhoneCamApp) {

    @JvmField val settings = SettingsStore(app)
    @JvmField val storage = PairingStore(app)

    @JvmField val adbWifiChecker = AdbWifiChecker(app)
    @JvmField val discovery = PcDiscovery(app)
    @JvmField val batteryTracker = BatteryStateTracker(app)

    private val mutex = Mutex()

    /** Camera capabilities from the last enumeration. */
    private var cachedCamera: DeviceCaps? = null

    /** True when the cache was produced after CAMERA permission was already granted. */
    private var cameraPermitted = false

    /**
     * Stable per-app-install identity, generated on first use and persisted as 32 lowercase hex
     * characters. It is not the Android ID.
     */
    val deviceId: String

    init {
        val prefs = app.getSharedPreferences("identity", Context.MODE_PRIVATE)
        // A missing or malformed stored value is treated as absent, so a new id is generated and
        // overwrites it.
        var id = prefs.getString("device_id", null)?.takeIf {
            it.length == 32 && it.all { c -> c in '0'..'9' || c in 'a'..'f' }
        }
        if (id == null) {
            val bytes = ByteArray(16)
            CryptoUtils.random.nextBytes(bytes)
            // Each of the 16 random bytes becomes two lowercase hex digits, giving 32 characters;
            // Java's formatter treats a negative byte as unsigned, so -1 becomes "ff" and 10
            // becomes "0a".
            id = bytes.joinToString("") { "%02x".format(it) }
            prefs.edit { putString("device_id", id) }
        }
        deviceId = id
    }

    /** True when mic streaming is enabled, RECORD_AUDIO is granted and the device has a microphone. */
    fun hasMicrophone(): Boolean = settings.state.value.audioEnabled &&
        isPermissionGranted(Manifest.permission.RECORD_AUDIO) &&
        app.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)

    /**
     * Camera capabilities, cached after the first enumeration and fetched again when CAMERA
     * permission has been granted since the cached attempt.
     *
     * Must be called from a coroutine -- it acquires the mutex.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun fetchCameraInfo(): DeviceCaps? {
        mutex.withLock {
            val granted = isPermissionGranted(Manifest.permission.CAMERA)
            // Re-query whenever permission was missing for the cached attempt but is now granted.
            // A later loss of permission does not trigger a refetch.
            val refetch = cachedCamera == null || (!cameraPermitted && granted)
            // If enumeration returned null, the cache stays empty and the next call enumerates
            // again.
            if (refetch) {
                // The mutex stays held across the IO switch, so concurrent callers wait and reuse
                // this result rather than enumerating twice.
                cachedCamera = withContext(Dispatchers.IO, CapabilityProbe(this, null) as suspend CoroutineScope.() -> DeviceCaps?)
                // Records the permission as read before enumeration. A grant that arrives during
                // enumeration triggers one more fetch next time.
                cameraPermitted = granted
            }
            return cachedCamera
        }
    }

    fun isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(app, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * The display name is read from current settings on every call, so renames show up without
     * rebuilding.
     */
    fun getDeviceInfo(): DeviceIdentity {
        return DeviceIdentity(
            deviceId,
            settings.state.value.deviceName,
            Build.MANUFACTURER,
            Build.MODEL,
            Build.VERSION.RELEASE,
        )
    }
}
