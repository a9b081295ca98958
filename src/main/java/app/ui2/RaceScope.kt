package app.ui2

import I.c0_2
import n0.F_2
import p.R0_2

class RaceScope(
  private val discardPlay: c0_2,
  private val playWhenReady: c0_2
) {
  /**
   * Passes the same input to both wrapped actions in a single call.
   */
  suspend operator fun invoke(input: F_2) {
    R0_2.d(input, StateAction(discardPlay, 3), StateAction(playWhenReady, 4), 6)
  }
}
