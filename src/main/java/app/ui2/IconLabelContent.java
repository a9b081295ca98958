/*
 * Draws one drawable resource as a Material.Icon of size 24 with a content description. It skips
 * the draw when Compose reports that the inputs are unchanged.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class IconLabelContent implements Function2 {
   public final String contentDescription;
   
   /**
    * A resource id that is passed straight to painterResource.
    */
   public final int iconRes;
   
   public IconLabelContent(String contentDescription, int iconRes) {
      this.iconRes = iconRes;
      this.contentDescription = contentDescription;
   }
   
   @Override
   public final Object invoke(Object o, Object o1) {
      Composer composer = (Composer) o;
      // Skip recomposition when the inputs are unchanged and skipping is allowed
      if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
         composer.skipToGroupEnd();
      } else {
         // The painter is looked up from iconRes on every pass that is not skipped; this object
         // caches none.
         Painter painter = PainterResources_androidKt.painterResource(this.iconRes, composer, 0);
         // The size is fixed here, so every icon this class draws gets the same modifier.
         Modifier modifier = Material.size(Modifier.Companion, 24);
         Material.Icon(painter, this.contentDescription, modifier, composer, 384);
      }
      
      return Unit.INSTANCE;
   }
}
