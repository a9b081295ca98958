/*
 * Keeps the eight arguments of one MapReaders.iconButton call and repeats that call each time it
 * is invoked with a Composer, returning Unit. invoke ignores its second argument and changes only
 * the flags passed on.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.compat.MapReaders;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ButtonContent implements Function2 {
   public final int iconRes;
   
   public final String label;
   
   public final Function0 onClick;
   
   public final boolean enabled;
   
   public final boolean selected;
   
   public final boolean loading;
   
   /**
    * These are the changed flags of the call being repeated. invoke never hands them to
    * updateChangedFlags unadjusted.
    */
   public final int changed;
   
   /**
    * This value goes to iconButton as its last argument, unchanged.
    */
   public final int defaults;
   
   public ButtonContent(int iconRes, String label, Function0 onClick, boolean enabled, boolean selected, boolean loading, int changed, int defaults) {
      this.iconRes = iconRes;
      this.label = label;
      this.onClick = onClick;
      this.enabled = enabled;
      this.selected = selected;
      this.loading = loading;
      this.changed = changed;
      this.defaults = defaults;
   }
   
   @Override
   public final Object invoke(Object o, Object o1) {
      Composer composer = (Composer) o;
      // As in HeaderContent, changed | 1 forces the lowest bit on before updateChangedFlags, so 4 becomes 5. The
      // other fields pass through in field order.
      MapReaders.iconButton(this.iconRes, this.label, this.onClick, this.enabled, this.selected, this.loading, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
      return Unit.INSTANCE;
   }
}
