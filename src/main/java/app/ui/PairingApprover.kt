package app.ui

import pcam.pairing.CompletionLatch

/** Shows the 6-digit pairing code and blocks until the user accepts or rejects it. */
fun interface PairingApprover {
  /**
   * Returns true when the user confirmed [code] for [pcName]. [completion] opens when the PC
   * aborts the pairing meanwhile; the approver should then stop waiting.
   */
  @Throws(InterruptedException::class, java.util.concurrent.ExecutionException::class)
  fun requestApproval(code: String, pcName: String, completion: CompletionLatch): Boolean
}
