package app.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;

/**
 * Handles the result of one NSD resolve and then continues with the next queued service.
 */
public final class ResolveCallback implements NsdManager.ResolveListener {
   public final PcDiscovery owner;

   public ResolveCallback(PcDiscovery owner) {
      this.owner = owner;
   }

   /**
    * Both outcomes call resolveNext; otherwise the queue would stall with resolving left true.
    */
   @Override
   public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
      this.owner.resolveNext();
   }

   @Override
   public final void onServiceResolved(NsdServiceInfo serviceInfo) {
      InetAddress host = serviceInfo.getHost();
      // A result without a host is skipped.
      if(host != null) {
         PcDiscovery.addResolvedService(this.owner, serviceInfo, host);
      }

      this.owner.resolveNext();
   }
}
