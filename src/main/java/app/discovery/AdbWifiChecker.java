package app.discovery;

import coroutine.DispatcherRegistry;
import coroutine.JobHandle;
import coroutine.RootJob;
import coroutine.Scopes;

import stateflow.MutableValueFlow;
import stateflow.ValueFlowView;
import stateflow.ValueFlows;

import app.ui.ComposeUtils;

import scheduling.IoScheduler;
import scheduling.SharedScheduler;

import scope.TaskScope;

import receivers.ReceiverCompat;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class AdbWifiChecker {
   public JobHandle settingsObserver;
   public int startCount;
   public volatile boolean checking;
   public final Application application;
   public final MutableValueFlow enabledMutableState;
   public final ValueFlowView enabledState;
   public final TaskScope scope;

   public AdbWifiChecker(Application application) {
      this.application = application;
      this.enabledMutableState = ValueFlows.create(Boolean.FALSE);
      this.enabledState = new ValueFlowView(this.enabledMutableState);
      RootJob job = Scopes.newJob();
      SharedScheduler defaultScheduler = DispatcherRegistry.DEFAULT;
      this.scope = Scopes.createScope(ComposeUtils.plusContext(job, IoScheduler.INSTANCE));
   }

   /**
    * Blocks for up to about 650 ms (300 ms connect plus 350 ms read), so keep it off the main
    * thread. adb_enabled must be 1.
    */
   public final boolean isAdbWifiActive() {
      Application application = this.application;
      ContentResolver contentResolver = application.getContentResolver();
      boolean active = false;
      if(Settings.Global.getInt(contentResolver, "adb_enabled", 0) == 1) {
         if(Settings.Global.getInt(application.getContentResolver(), "adb_wifi_enabled", 0) != 1) {
            // When no battery intent comes back, the USB check is skipped and the probe still
            // runs.
            Intent battery = ReceiverCompat.register(application, null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            // Without wireless debugging the device has to be plugged in over USB.
            if(battery != null && (battery.getIntExtra("plugged", 0) & 2) == 0) {
               return false;
            }
         }

         // The local port counts as live unless the peer closes the connection at once.
         try(Socket socket = new Socket()) {
            boolean open = true;
            socket.connect(new InetSocketAddress("127.0.0.1", 47810), 300);
            socket.setSoTimeout(350);

            try {
               // -1 means the peer closed at once. A byte read or a read timeout both count as
               // open.
               if(socket.getInputStream().read() == -1) {
                  open = false;
               }
            } catch (SocketTimeoutException e) {
               open = true;
            }

            active = open;
         } catch (Exception e) {
            // A refused connection, a connect timeout or any other failure counts as inactive.
            active = false;
         }
      }

      return active;
   }
}
