package app.ui2;

import F.H0_2;
import I.R0_2;
import app.localization.Localizer;

import java.util.ArrayList;

/**
 * Small icons and text labels, selected by {@link #variant}.
 */
public final class IconsAndLabels implements u2.e_2 {
   /**
    * Shared instances for variants 0 to 6. They hold no other state, so one of each is enough.
    */
   public static final IconsAndLabels settingsIcon = new IconsAndLabels(0);
   
   public static final IconsAndLabels connectByIpTitle = new IconsAndLabels(1);
   
   public static final IconsAndLabels ipFieldLabel = new IconsAndLabels(2);
   
   public static final IconsAndLabels closeIcon = new IconsAndLabels(3);
   
   public static final IconsAndLabels backIcon = new IconsAndLabels(4);
   
   public static final IconsAndLabels deviceNameLabel = new IconsAndLabels(5);
   
   public static final IconsAndLabels repairNotice = new IconsAndLabels(6);
   
   /**
    * Values 0 to 5 select their own case. 6 and any other value fall to the default notice text.
    */
   public final int variant;
   
   public IconsAndLabels(int variant) {
      this.variant = variant;
   }
   
   /**
    * Every case checks the same skip bits on o1 before drawing, and returns i2.w_2.a whichever
    * path runs.
    */
   @Override
   public final Object h(Object o, Object o1) {
      i2.w_2 unit = i2.w_2.a;
      switch (this.variant) {
         case 0: {
            I.p_2 composer = (I.p_2) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.A()) {
               composer.O();
            } else {
               // The icon is built only while the cached static is null and is then stored there,
               // so later passes and other instances reuse it. The path nodes are fixed data, so
               // edit them only as a whole.
               h0.f_2 icon = l0.c_2.a_3;
               if (icon == null) {
                  h0.e_2 builder = new h0.e_2("Filled.Settings", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                  int fillType = h0.G_2.a;
                  graphics.O_2 brush = new graphics.O_2(b0.t_2.b);
                  R0_2 path = new R0_2(1);
                  ArrayList nodes = path.d;
                  nodes.add(new h0.n_2(19.14F, 12.94F));
                  path.a(0.04F, -0.3F, 0.06F, -0.61F, 0.06F, -0.94F);
                  path.a(0.0F, -0.32F, -0.02F, -0.64F, -0.07F, -0.94F);
                  path.c(2.03F, -1.58F);
                  path.a(0.18F, -0.14F, 0.23F, -0.41F, 0.12F, -0.61F);
                  path.c(-1.92F, -3.32F);
                  path.a(-0.12F, -0.22F, -0.37F, -0.29F, -0.59F, -0.22F);
                  path.c(-2.39F, 0.96F);
                  path.a(-0.5F, -0.38F, -1.03F, -0.7F, -1.62F, -0.94F);
                  path.b(14.4F, 2.81F);
                  path.a(-0.04F, -0.24F, -0.24F, -0.41F, -0.48F, -0.41F);
                  nodes.add(new h0.t_2(-3.84F));
                  path.a(-0.24F, 0.0F, -0.43F, 0.17F, -0.47F, 0.41F);
                  path.b(9.25F, 5.35F);
                  nodes.add(new h0.k_2(8.66F, 5.59F, 8.12F, 5.92F, 7.63F, 6.29F));
                  path.b(5.24F, 5.33F);
                  path.a(-0.22F, -0.08F, -0.47F, 0.0F, -0.59F, 0.22F);
                  path.b(2.74F, 8.87F);
                  nodes.add(new h0.k_2(2.62F, 9.08F, 2.66F, 9.34F, 2.86F, 9.48F));
                  path.c(2.03F, 1.58F);
                  nodes.add(new h0.k_2(4.84F, 11.36F, 4.8F, 11.69F, 4.8F, 12.0F));
                  nodes.add(new h0.x_2(0.02F, 0.64F, 0.07F, 0.94F));
                  path.c(-2.03F, 1.58F);
                  path.a(-0.18F, 0.14F, -0.23F, 0.41F, -0.12F, 0.61F);
                  path.c(1.92F, 3.32F);
                  path.a(0.12F, 0.22F, 0.37F, 0.29F, 0.59F, 0.22F);
                  path.c(2.39F, -0.96F);
                  path.a(0.5F, 0.38F, 1.03F, 0.7F, 1.62F, 0.94F);
                  path.c(0.36F, 2.54F);
                  path.a(0.05F, 0.24F, 0.24F, 0.41F, 0.48F, 0.41F);
                  nodes.add(new h0.t_2(3.84F));
                  path.a(0.24F, 0.0F, 0.44F, -0.17F, 0.47F, -0.41F);
                  path.c(0.36F, -2.54F);
                  path.a(0.59F, -0.24F, 1.13F, -0.56F, 1.62F, -0.94F);
                  path.c(2.39F, 0.96F);
                  path.a(0.22F, 0.08F, 0.47F, 0.0F, 0.59F, -0.22F);
                  path.c(1.92F, -3.32F);
                  path.a(0.12F, -0.22F, 0.07F, -0.47F, -0.12F, -0.61F);
                  path.b(19.14F, 12.94F);
                  h0.j_2 close = h0.j_2.c;
                  nodes.add(close);
                  nodes.add(new h0.n_2(12.0F, 15.6F));
                  path.a(-1.98F, 0.0F, -3.6F, -1.62F, -3.6F, -3.6F);
                  nodes.add(new h0.x_2(1.62F, -3.6F, 3.6F, -3.6F));
                  nodes.add(new h0.x_2(3.6F, 1.62F, 3.6F, 3.6F));
                  nodes.add(new h0.p_2(13.98F, 15.6F, 12.0F, 15.6F));
                  nodes.add(close);
                  h0.e_2.a(builder, nodes, brush);
                  // Assigning the static and the local together keeps this pass and later ones on
                  // the same object.
                  icon = l0.c_2.a_3 = builder.b();
               }
               
               // Each label is the Spanish source string handed to Localizer.translate. Changing
               // the literal changes what gets looked up.
               F.P_2.b(icon, Localizer.translate("Ajustes"), null, 0L, composer, 0, 12);
            }
            
            return unit;
         }
         case 1: {
            I.p_2 composer = (I.p_2) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.A()) {
               composer.O();
            } else {
               H0_2.b(Localizer.translate("Conectar por IP"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }
            
            return unit;
         }
         case 2: {
            I.p_2 composer = (I.p_2) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.A()) {
               composer.O();
            } else {
               H0_2.b(Localizer.translate("IP del PC (ej. 192.168.1.20)"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }
            
            return unit;
         }
         case 3: {
            I.p_2 composer = (I.p_2) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.A()) {
               composer.O();
            } else {
               // Same lazy build as the settings icon, cached in a.a_2.e.
               h0.f_2 icon = a.a_2.e;
               if (icon == null) {
                  h0.e_2 builder = new h0.e_2("Filled.Close", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                  int fillType = h0.G_2.a;
                  graphics.O_2 brush = new graphics.O_2(b0.t_2.b);
                  R0_2 path = new R0_2(1);
                  ArrayList nodes = path.d;
                  nodes.add(new h0.n_2(19.0F, 6.41F));
                  path.b(17.59F, 5.0F);
                  path.b(12.0F, 10.59F);
                  path.b(6.41F, 5.0F);
                  path.b(5.0F, 6.41F);
                  path.b(10.59F, 12.0F);
                  path.b(5.0F, 17.59F);
                  path.b(6.41F, 19.0F);
                  path.b(12.0F, 13.41F);
                  path.b(17.59F, 19.0F);
                  path.b(19.0F, 17.59F);
                  path.b(13.41F, 12.0F);
                  nodes.add(h0.j_2.c);
                  h0.e_2.a(builder, nodes, brush);
                  icon = a.a_2.e = builder.b();
               }
               
               // Unlike the other icons, this one passes an explicit color with different trailing
               // flags (3072, 4). Change them together if the color argument moves.
               F.P_2.b(icon, Localizer.translate("Cerrar"), null, graphics.I_2.d(4294957020L), composer, 3072, 4);
            }
            
            return unit;
         }
         case 4: {
            I.p_2 composer = (I.p_2) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.A()) {
               composer.O();
            } else {
               // Cached in a.a_2.d. Its nodes go into a fresh list with capacity 32, not through
               // R0_2, which leaves room for the eleven nodes added.
               h0.f_2 icon = a.a_2.d;
               if (icon == null) {
                  // The boolean before 96 is true only for this icon among the three built here.
                  h0.e_2 builder = new h0.e_2("AutoMirrored.Filled.ArrowBack", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, true, 96);
                  int fillType = h0.G_2.a;
                  graphics.O_2 brush = new graphics.O_2(b0.t_2.b);
                  ArrayList nodes = new ArrayList<>(32);
                  nodes.add(new h0.n_2(20.0F, 11.0F));
                  nodes.add(new h0.l_2(7.83F));
                  nodes.add(new h0.u_2(5.59F, -5.59F));
                  nodes.add(new h0.m_2(12.0F, 4.0F));
                  nodes.add(new h0.u_2(-8.0F, 8.0F));
                  nodes.add(new h0.u_2(8.0F, 8.0F));
                  nodes.add(new h0.u_2(1.41F, -1.41F));
                  nodes.add(new h0.m_2(7.83F, 13.0F));
                  nodes.add(new h0.l_2(20.0F));
                  nodes.add(new h0.z_2(-2.0F));
                  nodes.add(h0.j_2.c);
                  h0.e_2.a(builder, nodes, brush);
                  icon = builder.b();
                  a.a_2.d = icon;
               }
               
               F.P_2.b(icon, Localizer.translate("Volver"), null, 0L, composer, 0, 12);
            }
            
            return unit;
         }
         case 5: {
            I.p_2 composer = (I.p_2) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.A()) {
               composer.O();
            } else {
               H0_2.b(Localizer.translate("Nombre del dispositivo"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }
            
            return unit;
         }
         // Covers repairNotice (6) and any unknown variant. A new number without its own case
         // shows this notice.
         default: {
            I.p_2 composer = (I.p_2) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.A()) {
               composer.O();
            } else {
               H0_2.b(Localizer.translate("Para volver a conectar tendrás que emparejar de nuevo con el código o el QR."), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
            }
            
            return unit;
         }
      }
   }
}
