package app.ui2

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

@Suppress("UNCHECKED_CAST")
class RaceScope(
  private val blackScreen: MutableState<Boolean>,
  private val showHint: MutableState<Boolean>
) {
  /**
   * Handles the black screen's taps: a double tap turns [blackScreen] off, a tap toggles [showHint].
   */
  suspend operator fun invoke(input: PointerInputScope) {
    input.detectTapGestures(onDoubleTap = StateCallback(blackScreen, 3) as (Offset) -> Unit, onTap = StateCallback(showHint, 4) as (Offset) -> Unit)
  }
}
