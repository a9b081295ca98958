package app.compat;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Executor that runs tasks by posting them to a {@link Handler}.
 */
public final class HandlerExecutor implements Executor {

  public final Handler handler;

  public HandlerExecutor(Handler handler) {
    this.handler = handler;
  }

  @Override
  public final void execute(Runnable block) {
    // post returns false when the looper is quitting. The task would then never run, so it is
    // rejected.
    if (!handler.post(block)) {
      throw new RejectedExecutionException(handler + " is shutting down");
    }
  }
}
