package app.ui2;

import app.ui.ComposeUtils;

public final class IconLabelContent implements u2.e_2 {
   public final String contentDescription;
   
   public final int iconRes;
   
   public IconLabelContent(String contentDescription, int iconRes) {
      this.iconRes = iconRes;
      this.contentDescription = contentDescription;
   }
   
   @Override
   public final Object h(Object o, Object o1) {
      I.p_2 composer = (I.p_2) o;
      // Skip recomposition when the inputs are unchanged and skipping is allowed
      if ((((Number) o1).intValue() & 3) == 2 && composer.A()) {
         composer.O();
      } else {
         g0.b_2 painter = ComposeUtils.painter(this.iconRes, composer, 0);
         // The 24 is the same for every instance; only iconRes and contentDescription vary between
         // them.
         U.o_2 modifier = androidx.compose.foundation.layout.c_2.f(U.l_2.a, 24);
         F.P_2.a(painter, this.contentDescription, modifier, 0L, composer, 384, 8);
      }
      
      return i2.w_2.a;
   }
}
