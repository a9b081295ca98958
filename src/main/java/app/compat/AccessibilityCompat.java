/*
 * Thin static wrappers that read a typed Parcelable from a Bundle and ask an accessibility node
 * for its unique id and its text-selectable flag. Each returns the platform call's result
 * unchanged.
 */
package app.compat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import parcel.ParcelableValue;

public abstract class AccessibilityCompat {
   public static Object getParcelableCompat(String key, Bundle bundle) {
      return bundle.getParcelable(key, ParcelableValue.class);
   }

   public static String getNodeUniqueId(AccessibilityNodeInfo info) {
      String uniqueId = info.getUniqueId();
      return uniqueId;
   }

   public static boolean isNodeTextSelectable(AccessibilityNodeInfo info) {
      boolean selectable = info.isTextSelectable();
      return selectable;
   }
}
