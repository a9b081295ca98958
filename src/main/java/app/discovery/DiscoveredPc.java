/*
 * Immutable value describing one PC found on the network: id, display name, host address, port, an
 * optional OS string, the elapsedRealtime time it was last seen, and whether it came from a beacon
 * packet rather than an NSD service. equals compares all seven fields, timestamp included. Two
 * sightings of the same PC at different times are therefore unequal, and the merged list
 * PcDiscovery publishes changes whenever a timestamp moves.
 */
package app.discovery;

import java.util.Objects;

public final class DiscoveredPc {
   public final String pcId;
   public final String name;
   public final String host;
   public final int port;
   /**
    * Null for entries built from NSD services; only beacon packets supply an OS.
    */
   public final String os;
   /**
    * Milliseconds from SystemClock.elapsedRealtime, compared against the current time when stale
    * beacons are pruned.
    */
   public final long lastSeenMs;
   public final boolean viaBeacon;

   public DiscoveredPc(String pcId, String name, String host, int port, String os, long lastSeenMs, boolean viaBeacon) {
      this.pcId = pcId;
      this.name = name;
      this.host = host;
      this.port = port;
      this.os = os;
      this.lastSeenMs = lastSeenMs;
      this.viaBeacon = viaBeacon;
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof DiscoveredPc)) {
         return false;
      } else {
         DiscoveredPc that = (DiscoveredPc)other;
         if(!this.pcId.equals(that.pcId)) {
            return false;
         } else if(!this.name.equals(that.name)) {
            return false;
         } else if(!this.host.equals(that.host)) {
            return false;
         } else if(this.port != that.port) {
            return false;
         } else if(!Objects.equals(this.os, that.os)) {
            return false;
         } else if(this.lastSeenMs != that.lastSeenMs) {
            return false;
         } else {
            return this.viaBeacon == that.viaBeacon;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Every field that equals compares feeds the hash, keeping equal objects on equal hashes. A
      // null os contributes 0.
      int result = ((this.pcId.hashCode() * 31 + this.name.hashCode()) * 31 + this.host.hashCode()) * 31;
      result = (result + Integer.hashCode(this.port)) * 31;
      String os = this.os;
      int osHash;
      if(os == null) {
         osHash = 0;
      } else {
         osHash = os.hashCode();
      }

      result = (result * 31 + osHash * 31 + Long.hashCode(this.lastSeenMs)) * 31;
      return Boolean.hashCode(this.viaBeacon) + result;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("DiscoveredPc(pcId=");
      builder.append(this.pcId);
      builder.append(", name=");
      builder.append(this.name);
      builder.append(", host=");
      builder.append(this.host);
      builder.append(", port=");
      builder.append(this.port);
      builder.append(", os=");
      builder.append(this.os);
      builder.append(", lastSeenMs=");
      builder.append(this.lastSeenMs);
      builder.append(", viaBeacon=");
      builder.append(this.viaBeacon);
      builder.append(")");
      return builder.toString();
   }
}
