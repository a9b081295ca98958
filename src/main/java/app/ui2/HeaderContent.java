/*
 * Keeps the six arguments of one MapReaders.header call and repeats that call each time it is
 * invoked with a Composer. It ignores the second argument and returns Unit.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.compat.MapReaders;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class HeaderContent implements Function2 {
   public final String title;
   
   /**
    * Boxed, so it may be null, and header receives it as is.
    */
   public final Integer iconRes;
   
   /**
    * Both colors are kept as raw long values and passed to header unchanged.
    */
   public final long contentColor;
   
   public final long containerColor;
   
   public final int changed;
   
   public final int defaults;
   
   public HeaderContent(String title, Integer iconRes, long contentColor, long containerColor, int changed, int defaults) {
      this.title = title;
      this.iconRes = iconRes;
      this.contentColor = contentColor;
      this.containerColor = containerColor;
      this.changed = changed;
      this.defaults = defaults;
   }
   
   @Override
   public final Object invoke(Object o, Object o1) {
      Composer composer = (Composer) o;
      // The lowest bit is forced on in the value passed to updateChangedFlags. For example, changed 6 gives 7 and 7
      // stays 7. defaults passes through unchanged.
      MapReaders.header(this.title, this.iconRes, this.contentColor, this.containerColor, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
      return Unit.INSTANCE;
   }
}
