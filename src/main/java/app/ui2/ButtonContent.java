package app.ui2;

import app.compat.MapReaders;

public final class ButtonContent implements u2.e_2 {
   public final int iconRes;
   
   public final String label;
   
   public final u2.a_2 onClick;
   
   public final boolean enabled;
   
   public final boolean selected;
   
   public final boolean loading;
   
   public final int changed;
   
   public final int defaults;
   
   public ButtonContent(int iconRes, String label, u2.a_2 onClick, boolean enabled, boolean selected, boolean loading, int changed, int defaults) {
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
   public final Object h(Object o, Object o1) {
      I.p_2 composer = (I.p_2) o;
      // As in HeaderContent, changed | 1 forces the lowest bit on before S, so 4 becomes 5. The
      // other fields pass through in field order.
      MapReaders.iconButton(this.iconRes, this.label, this.onClick, this.enabled, this.selected, this.loading, composer, I.d_2.S(this.changed | 1), this.defaults);
      return i2.w_2.a;
   }
}
