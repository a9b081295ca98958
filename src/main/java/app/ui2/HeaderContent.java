package app.ui2;

import app.compat.MapReaders;

public final class HeaderContent implements u2.e_2 {
   public final String title;
   
   public final Integer iconRes;
   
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
   public final Object h(Object o, Object o1) {
      I.p_2 composer = (I.p_2) o;
      // The lowest bit is forced on in the value passed to S. For example, changed 6 gives 7 and 7
      // stays 7. defaults passes through unchanged.
      MapReaders.header(this.title, this.iconRes, this.contentColor, this.containerColor, composer, I.d_2.S(this.changed | 1), this.defaults);
      return i2.w_2.a;
   }
}
