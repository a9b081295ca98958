package app.log

import android.util.Log

/** Where PairingClient and the session reader write their progress lines. */
fun interface Logger {
  fun info(message: String)

  companion object {
    /** Writes to logcat under the given tag. */
    @JvmStatic
    fun android(tag: String): Logger = Logger { message -> Log.i(tag, message) }
  }
}
