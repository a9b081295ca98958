/*
 * Tracks whether a local debugging link looks usable and publishes the answer as a read-only
 * Boolean StateFlow that starts at false. start and stop are reference-counted under the object's
 * monitor. The first start launches a MonitorLoop coroutine in a scope backed by a SupervisorJob
 * on the IO dispatcher. The stop that brings the count back to zero cancels it. isAdbLinkActive is
 * the blocking probe: it reads global settings and the sticky battery broadcast, then opens a
 * socket that can wait up to 300 ms to connect and 350 ms to read, so callers should keep it off
 * the main thread.
 */
package app.discovery;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import kotlin.coroutines.EmptyCoroutineContext;

import monitor.MonitorLoop;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Settings;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class AdbWifiChecker {
   public Job monitorJob;
   public int startCount;
   public volatile boolean connecting;
   public final Application application;
   public final MutableStateFlow<Boolean> enabledMutableState;
   /**
    * Read-only view of enabledMutableState handed to observers, so only this class can write the
    * value.
    */
   public final StateFlow<Boolean> enabledState;
   public final CoroutineScope scope;

   public AdbWifiChecker(Application application) {
      this.application = application;
      this.enabledMutableState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
      this.enabledState = FlowKt.asStateFlow(this.enabledMutableState);
      // A supervisor job keeps one failed child coroutine from cancelling the whole scope, so
      // later starts can still launch into it.
      CompletableJob job = SupervisorKt.SupervisorJob(null);
      this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
   }

   /**
    * Only the first start launches the loop that re-checks the link into enabledState; the last
    * stop cancels it.
    */
   public final synchronized void start() {
      // Post-increment compares the old count: 0 launches and becomes 1, while a second start sees
      // 1 and only increments.
      if(this.startCount++ <= 0) {
         this.monitorJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MonitorLoop(this));
      }
   }

   public final synchronized void stop() {
      // The zero guard ignores an unmatched stop, so the count never goes negative and a later
      // start still launches.
      if(this.startCount != 0 && --this.startCount <= 0) {
         Job job = this.monitorJob;
         if(job != null) {
            job.cancel(null);
         }
         // Cleared so a later stop with the count already at zero has no stale job to cancel.
         this.monitorJob = null;
      }
   }

   public final boolean isAdbLinkActive() {
      Application application = this.application;
      ContentResolver contentResolver = application.getContentResolver();
      boolean active = false;
      // With ADB disabled, or the setting missing (read as 0), the method returns false without
      // touching the network.
      if(Settings.Global.getInt(contentResolver, Settings.Global.ADB_ENABLED, 0) == 1) {
         if(Settings.Global.getInt(application.getContentResolver(), "adb_wifi_enabled", 0) != 1) {
            // A null receiver returns the current sticky battery broadcast without registering
            // anything. If that is null, the USB check is skipped and the socket probe still runs.
            Intent battery = application.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Without wireless debugging the device has to be plugged in over USB.
            if(battery != null && (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) & BatteryManager.BATTERY_PLUGGED_USB) == 0) {
               return false;
            }
         }

         // The local port counts as live unless the peer closes the connection at once.
         try(Socket socket = new Socket()) {
            boolean open = true;
            // A refused connection, or no connection within 300 ms, throws into the outer catch
            // and yields false.
            socket.connect(new InetSocketAddress("127.0.0.1", 47810), 300);
            socket.setSoTimeout(350);

            try {
               // Only end-of-stream marks the link dead; a byte that does arrive also counts as
               // live.
               if(socket.getInputStream().read() == -1) {
                  open = false;
               }
            } catch (SocketTimeoutException e) {
               open = true;
            }

            active = open;
         } catch (Exception e) {
            active = false;
         }
      }

      return active;
   }
}
