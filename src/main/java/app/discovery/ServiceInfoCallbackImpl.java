/*
 * Per-service NSD info callback used on API 34 and later, bound to one service name. Each update
 * picks an address and records the PC through PcDiscovery.addResolvedService. Loss of the service
 * or a failed registration removes state for this name from the owner under its monitor.
 */
package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import kotlin.collections.CollectionsKt;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;

public final class ServiceInfoCallbackImpl implements NsdManager.ServiceInfoCallback {
   public final PcDiscovery owner;
   public final String serviceName;

   public ServiceInfoCallbackImpl(PcDiscovery owner, String serviceName) {
      this.owner = owner;
      this.serviceName = serviceName;
   }

   /**
    * Removing the entry lets the next onServiceFound for this name try to register again.
    */
   public final void onServiceInfoCallbackRegistrationFailed(int errorCode) {
      PcDiscovery owner = this.owner;
      String serviceName = this.serviceName;
      synchronized(owner) {
         owner.registeredCallbacks.remove(serviceName);
      }
   }

   public final void onServiceInfoCallbackUnregistered() {
   }

   /**
    * Drops only the discovered entry; the callback stays registered and a later update can re-add
    * the PC.
    */
   public final void onServiceLost() {
      PcDiscovery owner = this.owner;
      String serviceName = this.serviceName;
      synchronized(owner) {
         owner.discoveredServices.remove(serviceName);
      }

      this.owner.notifyPcsChanged();
   }

   public final void onServiceUpdated(NsdServiceInfo serviceInfo) {
      Iterable<InetAddress> hostAddresses = serviceInfo.getHostAddresses();
      Iterator<InetAddress> iterator = hostAddresses.iterator();
      InetAddress address;

      // Prefer an IPv4 address, otherwise take the first one.
      while(true) {
         if(!iterator.hasNext()) {
            address = null;
            break;
         }

         address = iterator.next();
         if(address instanceof Inet4Address) {
            break;
         }
      }

      // Reached when no IPv4 address exists; for example [fe80::1] yields fe80::1.
      if(address == null) {
         List<InetAddress> allAddresses = serviceInfo.getHostAddresses();
         address = (InetAddress)CollectionsKt.firstOrNull(allAddresses);
      }

      // An empty address list records nothing and leaves any earlier entry in place.
      if(address != null) {
         PcDiscovery.addResolvedService(this.owner, serviceInfo, address);
      }
   }
}
