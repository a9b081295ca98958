/*
 * Finds PCs from two sources and publishes them as one sorted StateFlow list. Beacon packets fill
 * discoveredBeacons keyed by PC id; NSD services fill discoveredServices keyed by service name.
 * notifyPcsChanged merges both maps by PC id and publishes the result. start and stop are
 * reference-counted: the first start takes a multicast lock, launches a daemon thread running a
 * DispatchTask bound to this object and begins NSD discovery. The stop that brings the count back
 * to zero undoes all of these. The instance monitor guards the maps, the queue, the resolving flag
 * and the callback map.
 */
package app.discovery;

import app.tasks.DispatchTask;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.FlowKt;

import kotlinx.serialization.json.JsonObject;

import app.camera.OrderComparator;

import android.app.Application;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import pcam.pairing.ProtocolJson;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.compat.MapReaders;

import kotlin.text.Charsets;

public final class PcDiscovery {
   public int startCount;
   /**
    * Volatile so resolveNext sees the final stop and ends the resolve chain without the caller
    * holding the lock.
    */
   public volatile boolean running;
   /**
    * Closed by the final stop if set.
    */
   public DatagramSocket socket;
   public WifiManager.MulticastLock multicastLock;
   public DiscoveryCallback discoveryListener;
   /**
    * True while a serial NSD resolve chain is in flight. Read and written only under the monitor.
    */
   public boolean resolving;
   public final Application application;
   public final MutableStateFlow<List<DiscoveredPc>> mutableState;
   public final StateFlow<List<DiscoveredPc>> state;
   public final HashMap<String, DiscoveredPc> discoveredBeacons;
   public final HashMap<String, DiscoveredPc> discoveredServices;
   public final NsdManager nsdManager;
   /**
    * Values are ServiceInfoCallbackImpl instances typed as Object and cast back in
    * unregisterCallback.
    */
   public final HashMap<String, Object> registeredCallbacks;
   /**
    * FIFO of NsdServiceInfo waiting to be resolved on platforms below API 34.
    */
   public final ArrayDeque resolveQueue;

   public PcDiscovery(Application application) {
      this.application = application;
      List<DiscoveredPc> empty = CollectionsKt.emptyList();
      this.mutableState = StateFlowKt.MutableStateFlow(empty);
      this.state = FlowKt.asStateFlow(this.mutableState);
      this.discoveredBeacons = new HashMap<>();
      this.discoveredServices = new HashMap<>();
      this.nsdManager = application.getSystemService(NsdManager.class);
      this.registeredCallbacks = new HashMap<>();
      this.resolveQueue = new ArrayDeque();
   }

   /**
    * Validates a resolved NSD service and records it under its service name; any failed check
    * drops it silently without notifying. It is shared by ResolveCallback and
    * ServiceInfoCallbackImpl.
    */
   public static final void addResolvedService(PcDiscovery discovery, NsdServiceInfo serviceInfo, InetAddress address) {
      Map<String, byte[]> attributes = serviceInfo.getAttributes();
      byte[] idBytes = attributes.get("id");
      if(idBytes != null) {
         Charset charset = Charsets.UTF_8;
         // Lowercasing before the hex check means an uppercase id is accepted and stored
         // lowercase, matching beacon ids so the merge collapses both sources into one entry.
         String pcId = new String(idBytes, charset).toLowerCase(Locale.ROOT);
         if(pcId.length() == 32) {
            // The id has to be 32 lowercase hex digits.
            for(int index = 0; index < pcId.length(); ++index) {
               char c = pcId.charAt(index);
               if(('0' > c || c >= 58) && ('a' > c || c >= 103)) {
                  return;
               }
            }

            byte[] versionBytes = attributes.get("v");
            // A missing "v" attribute is accepted; a present one must be exactly "1".
            if(versionBytes != null && !new String(versionBytes, charset).equals("1")) {
               return;
            }

            String hostAddress = address.getHostAddress();
            if(hostAddress == null) {
               return;
            }

            byte[] nameBytes = attributes.get("name");
            String name;
            if(nameBytes != null) {
               name = new String(nameBytes, charset);
            } else {
               // Falls back to the NSD service name when no "name" attribute is present.
               name = serviceInfo.getServiceName();
            }

            int port = serviceInfo.getPort();
            Integer validPort = port;
            // Out-of-range ports fall back to 47810; for example 0 or 70000 become 47810, while
            // 8080 is kept.
            if(1 > port || port >= 65536) {
               validPort = null;
            }

            if(validPort != null) {
               port = validPort.intValue();
            } else {
               port = 47810;
            }

            long elapsedRealtime = SystemClock.elapsedRealtime();
            DiscoveredPc pc = new DiscoveredPc(pcId, name, hostAddress, port, null, elapsedRealtime, false);
            synchronized(discovery) {
               discovery.discoveredServices.put(serviceInfo.getServiceName(), pc);
            }

            discovery.notifyPcsChanged();
         }
      }

   }

   /**
    * Rebuilds the published list from both maps. Each PC id appears once, and the whole step runs
    * under the monitor.
    */
   public final void notifyPcsChanged() {
      List list;
      // Merge, compare and publish all happen under the lock, so an older list is never
      // published after a newer one.
      synchronized(this) {
         // Beacon entries override NSD entries with the same PC id.
         LinkedHashMap<String, DiscoveredPc> merged = new LinkedHashMap<>();
         for(DiscoveredPc pc : this.discoveredServices.values()) {
            merged.put(pc.pcId, pc);
         }

         for(DiscoveredPc pc : this.discoveredBeacons.values()) {
            merged.put(pc.pcId, pc);
         }

         Collection<DiscoveredPc> values = merged.values();
         // The merged values are sorted with OrderComparator(1) before publishing, so list order
         // comes from that comparator, not from map order.
         list = CollectionsKt.sortedWith(values, new OrderComparator(1));

         // An unchanged merge publishes nothing; a moved lastSeenMs counts as a change because
         // DiscoveredPc.equals compares it.
         if(!list.equals(this.mutableState.getValue())) {
            this.mutableState.setValue(list);
         }
      }

   }

   /**
    * Resolves one queued service per call. ResolveCallback calls back here on both success and
    * failure, so resolves run strictly one at a time until the queue empties or running turns
    * false, and either case clears resolving.
    */
   public final void resolveNext() {
      NsdManager nsdManager = this.nsdManager;
      if(nsdManager == null) {
         return;
      }

      NsdServiceInfo info;
      synchronized(this) {
         info = (NsdServiceInfo)this.resolveQueue.removeFirstOrNull();
         if(info == null || !this.running) {
            this.resolving = false;
            return;
         }
      }

      try {
         nsdManager.resolveService(info, new ResolveCallback(this));
      } catch (Exception e) {
         Log.w("Discovery", "resolveService", e);
         synchronized(this) {
            this.resolving = false;
         }
      }
   }

   /**
    * Stops NSD discovery and drops every NSD-derived entry, callback and queued service.
    * discoveredBeacons is left as is, so the final notify republishes a beacon-only list.
    */
   public final void tearDownDiscovery() {
      NsdManager nsdManager = this.nsdManager;
      if(nsdManager == null) {
         return;
      }

      DiscoveryCallback listener = this.discoveryListener;
      if(listener != null) {
         try {
            nsdManager.stopServiceDiscovery(listener);
         } catch (Exception e) {
            Log.w("Discovery", "stopServiceDiscovery", e);
         }
      }

      this.discoveryListener = null;
      int sdkInt = Build.VERSION.SDK_INT;
      HashMap<String, Object> callbacks = this.registeredCallbacks;
      // Per-service callbacks exist only on API 34 and later; the map is cleared on every level.
      if(sdkInt >= 34) {
         Collection<Object> values = callbacks.values();
         Iterator<Object> iterator = values.iterator();

         while(iterator.hasNext()) {
            Object callback = iterator.next();
            this.unregisterCallback(callback);
         }
      }

      callbacks.clear();
      this.resolveQueue.clear();
      this.discoveredServices.clear();
      this.notifyPcsChanged();
   }

   /**
    * Casts back to the platform callback type; unregister errors are logged and swallowed.
    */
   public final void unregisterCallback(Object callback) {
      try {
         NsdManager nsdManager = this.nsdManager;
         if(nsdManager != null) {
            nsdManager.unregisterServiceInfoCallback((NsdManager.ServiceInfoCallback) callback);
         }
      } catch (Exception e) {
         Log.w("Discovery", "unregisterServiceInfoCallback", e);
      }
   }

   /**
    * Turns one beacon packet into a DiscoveredPc keyed by PC id. Unparseable JSON or any failed
    * check drops the packet silently.
    */
   public final void onBeaconPacket(byte[] packet, InetAddress address) {
      JsonObject json;
      try {
         json = ProtocolJson.parseObject(packet);
      } catch (Exception e) {
         return;
      }

      // The packet must carry t = "PCAM_BEACON" and v = 1; any other type or version, or a missing
      // v, is ignored.
      if(Objects.equals(MapReaders.getString(json, "t"), "PCAM_BEACON")) {
         Integer version = MapReaders.getInt(json, "v");
         if(version != null && version.intValue() == 1) {
            String id = MapReaders.getString(json, "id");
            if(id != null) {
               String pcId = id.toLowerCase(Locale.ROOT);
               if(pcId.length() == 32) {
                  // The id has to be 32 lowercase hex digits.
                  for(int index = 0; index < pcId.length(); ++index) {
                     char c = pcId.charAt(index);
                     if(('0' > c || c >= 58) && ('a' > c || c >= 103)) {
                        return;
                     }
                  }

                  String hostAddress = address.getHostAddress();
                  if(hostAddress == null) {
                     return;
                  }

                  String advertisedName = MapReaders.getString(json, "name");
                  // The name falls back to the sender's address, unlike NSD entries, which fall
                  // back to the service name.
                  String name = advertisedName == null ? hostAddress : advertisedName;
                  Integer advertisedPort = MapReaders.getInt(json, "port");
                  // The port falls back to 47810 when it is missing or outside 1..65535.
                  int port;
                  if(advertisedPort != null) {
                     int value = advertisedPort.intValue();
                     if(1 > value || value >= 65536) {
                        advertisedPort = null;
                     }

                     if(advertisedPort != null) {
                        port = advertisedPort;
                     } else {
                        port = 47810;
                     }
                  } else {
                     port = 47810;
                  }

                  String os = MapReaders.getString(json, "os");
                  long elapsedRealtime = SystemClock.elapsedRealtime();
                  DiscoveredPc pc = new DiscoveredPc(pcId, name, hostAddress, port, os, elapsedRealtime, true);
                  synchronized(this) {
                     // A newer beacon from the same id replaces the older entry, refreshing
                     // lastSeenMs.
                     this.discoveredBeacons.put(pcId, pc);
                  }

                  this.notifyPcsChanged();
               }
            }
         }
      }

   }

   /**
    * Removes beacons not seen for more than 5000 ms. With now = 12000, an entry seen at 6500 (5500
    * ago) goes, while one seen at 7000 (exactly 5000) stays. NSD entries are never pruned here;
    * they leave through lost-service callbacks.
    */
   public final void pruneStaleBeacons() {
      long now = SystemClock.elapsedRealtime();
      boolean removed;
      synchronized(this) {
         Iterator<DiscoveredPc> iterator = this.discoveredBeacons.values().iterator();
         removed = false;

         while(true) {
            if(!iterator.hasNext()) {
               break;
            }

            if(now - iterator.next().lastSeenMs > 5000L) {
               iterator.remove();
               removed = true;
            }
         }
      }

      // Notifies only when something was removed; notifyPcsChanged itself is called outside the
      // lock block above.
      if(removed) {
         this.notifyPcsChanged();
      }

   }

   /**
    * Only the first start (previous count 0) sets things up; later calls just increment.
    */
   public final synchronized void start() {
      int count = this.startCount;
      this.startCount = count + 1;
      if(count <= 0) {
         this.running = true;
         WifiManager wifiManager = this.application.getApplicationContext().getSystemService(WifiManager.class);
         WifiManager.MulticastLock lock;
         if(wifiManager != null && (lock = wifiManager.createMulticastLock("torbevio-discovery")) != null) {
            // Not reference-counted, so the single release in stop frees it however often acquire
            // ran.
            lock.setReferenceCounted(false);
            lock.acquire();
         } else {
            lock = null;
         }

         this.multicastLock = lock;
         Runnable task = new DispatchTask(5, this);
         Thread thread = new Thread(task, "pcam-beacon");
         // A daemon thread does not keep the process alive on its own.
         thread.setDaemon(true);
         thread.start();
         NsdManager nsdManager = this.nsdManager;
         if(nsdManager != null) {
            DiscoveryCallback listener = this.discoveryListener = new DiscoveryCallback(this);

            try {
               nsdManager.discoverServices("_torbevio._tcp", NsdManager.PROTOCOL_DNS_SD, listener);
            } catch (Exception e) {
               Log.w("Discovery", "discoverServices", e);
               // Cleared on failure so tearDownDiscovery does not try to stop discovery that never
               // started.
               this.discoveryListener = null;
            }
         }
      }

   }

   public final synchronized void stop() {
      int count = this.startCount;
      if(count != 0) {
         this.startCount = count - 1;
         // Only the stop that reaches zero tears down; an unmatched stop with count 0 does
         // nothing.
         if(count - 1 <= 0) {
            // Cleared first so any resolve chain still running ends at its next resolveNext.
            this.running = false;
            DatagramSocket socket = this.socket;
            if(socket != null) {
               socket.close();
            }

            this.tearDownDiscovery();
            WifiManager.MulticastLock lock = this.multicastLock;
            if(lock != null) {
               // Checked so a lock that was never acquired is not released.
               if(lock.isHeld()) {
                  lock.release();
               }
            }

            this.multicastLock = null;
         }
      }

   }
}
