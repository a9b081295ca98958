/*
 * Receives NSD discovery events for a PcDiscovery and sends found services down one of two paths
 * chosen by platform level. On API 34 and later it registers a ServiceInfoCallbackImpl per service
 * name and keeps it in owner.registeredCallbacks. On older levels it queues the service for serial
 * resolution through owner.resolveNext. Lost services leave the owner's NSD map and the merged
 * list is republished. Every read or write of the owner's maps, queue and resolving flag happens
 * under the owner's monitor.
 */
package app.discovery;

import android.app.Application;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.os.ExecutorCompat;

import app.notification.PlatformApi;

import java.util.concurrent.Executor;

public final class DiscoveryCallback implements NsdManager.DiscoveryListener {
   public final PcDiscovery owner;

   public DiscoveryCallback(PcDiscovery owner) {
      this.owner = owner;
   }

   @Override
   public final void onDiscoveryStarted(String serviceType) {
   }

   @Override
   public final void onDiscoveryStopped(String serviceType) {
   }

   @Override
   public final void onServiceFound(NsdServiceInfo info) {
      PcDiscovery owner = this.owner;
      NsdManager nsdManager = owner.nsdManager;
      // Without an NsdManager, found services are ignored.
      if(nsdManager != null) {
         int sdkInt = Build.VERSION.SDK_INT;
         if(sdkInt >= 34) {
            // Newer versions track the service's addresses through a service info callback.
            synchronized(owner) {
               // Keyed by service name, so a service reported twice keeps its first callback and
               // is not registered again.
               if(!owner.registeredCallbacks.containsKey(info.getServiceName())) {
                  String serviceName = info.getServiceName();
                  ServiceInfoCallbackImpl callback = new ServiceInfoCallbackImpl(owner, serviceName);

                  try {
                     Application application = owner.application;
                     Executor executor;
                     if(sdkInt >= 28) {
                        executor = PlatformApi.getMainExecutor(application);
                     } else {
                        Handler handler = new Handler(application.getMainLooper());
                        executor = ExecutorCompat.create(handler);
                     }

                     nsdManager.registerServiceInfoCallback(info, executor, callback);
                     // Stored only after registration succeeds. A failed attempt leaves no entry,
                     // so the next sighting of that name tries again.
                     owner.registeredCallbacks.put(info.getServiceName(), callback);
                  } catch (Exception e) {
                     Log.w("Discovery", "registerServiceInfoCallback", e);
                  }
               }
            }
         } else {
            // Older versions resolve found services one at a time.
            synchronized(owner) {
               owner.resolveQueue.addLast(info);
               // A resolve chain already running will reach this entry. Only the caller that flips
               // resolving from false to true starts the chain, and it does so after leaving the
               // lock.
               if(owner.resolving) {
                  return;
               }

               owner.resolving = true;
            }

            owner.resolveNext();
         }

      }
   }

   @Override
   public final void onServiceLost(NsdServiceInfo info) {
      PcDiscovery owner = this.owner;
      synchronized(owner) {
         owner.discoveredServices.remove(info.getServiceName());
         if(Build.VERSION.SDK_INT >= 34) {
            // On API 34 and later the per-service callback is unregistered as well, so a later
            // sighting registers a fresh one.
            Object callback = owner.registeredCallbacks.remove(info.getServiceName());
            if(callback != null) {
               owner.unregisterCallback(callback);
            }
         }
      }

      // Called outside the block; notifyPcsChanged takes the same monitor itself.
      this.owner.notifyPcsChanged();
   }

   @Override
   public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
      // Only logged: discoveryListener stays set and nothing retries discovery.
      Log.w("Discovery", "NSD discovery failed: " + errorCode);
   }

   @Override
   public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
   }
}
