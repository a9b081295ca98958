/*
 * Draws one of seven small pieces of UI, three vector icons or four text labels, chosen by the
 * variant given to the constructor. The public static instances cover variants 0 to 6, and invoke
 * switches on the variant; 6 and any other unmatched value fall into the default case. Each icon's
 * ImageVector is built from path nodes on the first pass that draws it and then kept in a static
 * field shared by all instances. Every shown string goes through Localizer.translate on each pass
 * that draws it.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.graphics.vector.PathNode;
import app.localization.Localizer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

/**
 * Small icons and text labels, selected by {@link #variant}.
 */
public final class IconsAndLabels implements Function2 {
   /**
    * Seven shared instances, one for each variant from 0 to 6. invoke reads nothing else from
    * them.
    */
   public static final IconsAndLabels settingsIcon = new IconsAndLabels(0);
   
   public static final IconsAndLabels connectByIpTitle = new IconsAndLabels(1);
   
   public static final IconsAndLabels ipFieldLabel = new IconsAndLabels(2);
   
   public static final IconsAndLabels closeIcon = new IconsAndLabels(3);
   
   public static final IconsAndLabels backIcon = new IconsAndLabels(4);
   
   public static final IconsAndLabels deviceNameLabel = new IconsAndLabels(5);
   
   /**
    * Variant 6 has no case of its own, so the default case draws it.
    */
   public static final IconsAndLabels repairNotice = new IconsAndLabels(6);
   
   /**
    * Fixed at construction. Values 0 to 5 select their own case, and every other value, 6
    * included, selects the default text.
    */
   public final int variant;
   
   /** The three icons, built on first use. */
   private static ImageVector settingsVector, closeVector, backVector;
   
   public IconsAndLabels(int variant) {
      this.variant = variant;
   }
   
   /**
    * Every case checks the same skip bits on o1 before drawing, and returns Unit.INSTANCE whichever
    * path runs.
    */
   @Override
   public final Object invoke(Object o, Object o1) {
      Unit unit = Unit.INSTANCE;
      switch (this.variant) {
         case 0: {
            Composer composer = (Composer) o;
            // For example, o1 = 6 gives 6 & 3 = 2, so the pass is skipped if the composer allows
            // skipping. o1 = 1 gives 1, and the icon is drawn.
            if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // The cache is read first, and the path is built only when the field is null.
               ImageVector icon = settingsVector;
               if (icon == null) {
                  // Nodes are appended in call order, some through PathBuilder methods and some
                  // added straight to its node list, and the icon is built from that list. Moving
                  // any line changes the outline.
                  PathBuilder path = new PathBuilder();
                  List nodes = path.getNodes();
                  nodes.add(new PathNode.MoveTo(19.14F, 12.94F));
                  path.curveToRelative(0.04F, -0.3F, 0.06F, -0.61F, 0.06F, -0.94F);
                  path.curveToRelative(0.0F, -0.32F, -0.02F, -0.64F, -0.07F, -0.94F);
                  path.lineToRelative(2.03F, -1.58F);
                  path.curveToRelative(0.18F, -0.14F, 0.23F, -0.41F, 0.12F, -0.61F);
                  path.lineToRelative(-1.92F, -3.32F);
                  path.curveToRelative(-0.12F, -0.22F, -0.37F, -0.29F, -0.59F, -0.22F);
                  path.lineToRelative(-2.39F, 0.96F);
                  path.curveToRelative(-0.5F, -0.38F, -1.03F, -0.7F, -1.62F, -0.94F);
                  path.lineTo(14.4F, 2.81F);
                  path.curveToRelative(-0.04F, -0.24F, -0.24F, -0.41F, -0.48F, -0.41F);
                  nodes.add(new PathNode.RelativeHorizontalTo(-3.84F));
                  path.curveToRelative(-0.24F, 0.0F, -0.43F, 0.17F, -0.47F, 0.41F);
                  path.lineTo(9.25F, 5.35F);
                  nodes.add(new PathNode.CurveTo(8.66F, 5.59F, 8.12F, 5.92F, 7.63F, 6.29F));
                  path.lineTo(5.24F, 5.33F);
                  path.curveToRelative(-0.22F, -0.08F, -0.47F, 0.0F, -0.59F, 0.22F);
                  path.lineTo(2.74F, 8.87F);
                  nodes.add(new PathNode.CurveTo(2.62F, 9.08F, 2.66F, 9.34F, 2.86F, 9.48F));
                  path.lineToRelative(2.03F, 1.58F);
                  nodes.add(new PathNode.CurveTo(4.84F, 11.36F, 4.8F, 11.69F, 4.8F, 12.0F));
                  nodes.add(new PathNode.RelativeReflectiveCurveTo(0.02F, 0.64F, 0.07F, 0.94F));
                  path.lineToRelative(-2.03F, 1.58F);
                  path.curveToRelative(-0.18F, 0.14F, -0.23F, 0.41F, -0.12F, 0.61F);
                  path.lineToRelative(1.92F, 3.32F);
                  path.curveToRelative(0.12F, 0.22F, 0.37F, 0.29F, 0.59F, 0.22F);
                  path.lineToRelative(2.39F, -0.96F);
                  path.curveToRelative(0.5F, 0.38F, 1.03F, 0.7F, 1.62F, 0.94F);
                  path.lineToRelative(0.36F, 2.54F);
                  path.curveToRelative(0.05F, 0.24F, 0.24F, 0.41F, 0.48F, 0.41F);
                  nodes.add(new PathNode.RelativeHorizontalTo(3.84F));
                  path.curveToRelative(0.24F, 0.0F, 0.44F, -0.17F, 0.47F, -0.41F);
                  path.lineToRelative(0.36F, -2.54F);
                  path.curveToRelative(0.59F, -0.24F, 1.13F, -0.56F, 1.62F, -0.94F);
                  path.lineToRelative(2.39F, 0.96F);
                  path.curveToRelative(0.22F, 0.08F, 0.47F, 0.0F, 0.59F, -0.22F);
                  path.lineToRelative(1.92F, -3.32F);
                  path.curveToRelative(0.12F, -0.22F, 0.07F, -0.47F, -0.12F, -0.61F);
                  path.lineTo(19.14F, 12.94F);
                  // One Close instance ends both subpaths: the first outline and the second one,
                  // which the following MoveTo starts.
                  PathNode.Close close = PathNode.Close.INSTANCE;
                  nodes.add(close);
                  nodes.add(new PathNode.MoveTo(12.0F, 15.6F));
                  path.curveToRelative(-1.98F, 0.0F, -3.6F, -1.62F, -3.6F, -3.6F);
                  nodes.add(new PathNode.RelativeReflectiveCurveTo(1.62F, -3.6F, 3.6F, -3.6F));
                  nodes.add(new PathNode.RelativeReflectiveCurveTo(3.6F, 1.62F, 3.6F, 3.6F));
                  nodes.add(new PathNode.ReflectiveCurveTo(13.98F, 15.6F, 12.0F, 15.6F));
                  nodes.add(close);
                  // The chained assignment stores the vector in the static cache and in the local
                  // at once, so later passes skip the build.
                  icon = settingsVector = Material.icon("Filled.Settings", false, nodes);
               }
               
               // Only the vector is cached. The description is translated again on every pass that
               // draws.
               Material.Icon(icon, Localizer.translate("Ajustes"), 0L, composer, 0);
            }
            
            return unit;
         }
         case 1: {
            Composer composer = (Composer) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // The text cases build nothing to cache. Each calls translate and Material.Text
               // with the same trailing arguments.
               Material.Text(Localizer.translate("Conectar por IP"), 0L, null, composer, 0);
            }
            
            return unit;
         }
         // The label for the IP field. Like the other text cases, it keeps no state between
         // passes.
         case 2: {
            Composer composer = (Composer) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               Material.Text(Localizer.translate("IP del PC (ej. 192.168.1.20)"), 0L, null, composer, 0);
            }
            
            return unit;
         }
         case 3: {
            Composer composer = (Composer) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Same lazy build as the settings icon, cached in closeVector.
               ImageVector icon = closeVector;
               if (icon == null) {
                  // After the MoveTo come eleven absolute lineTo calls and one Close, all on the
                  // builder's node list.
                  PathBuilder path = new PathBuilder();
                  List nodes = path.getNodes();
                  nodes.add(new PathNode.MoveTo(19.0F, 6.41F));
                  path.lineTo(17.59F, 5.0F);
                  path.lineTo(12.0F, 10.59F);
                  path.lineTo(6.41F, 5.0F);
                  path.lineTo(5.0F, 6.41F);
                  path.lineTo(10.59F, 12.0F);
                  path.lineTo(5.0F, 17.59F);
                  path.lineTo(6.41F, 19.0F);
                  path.lineTo(12.0F, 13.41F);
                  path.lineTo(17.59F, 19.0F);
                  path.lineTo(19.0F, 17.59F);
                  path.lineTo(13.41F, 12.0F);
                  nodes.add(PathNode.Close.INSTANCE);
                  icon = closeVector = Material.icon("Filled.Close", false, nodes);
               }
               
               // Unlike the other icons, this one passes an explicit color.
               Material.Icon(icon, Localizer.translate("Cerrar"), ColorKt.Color(4294957020L), composer, 0);
            }
            
            return unit;
         }
         case 4: {
            Composer composer = (Composer) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // Cached in backVector. Its nodes go into a fresh list with capacity 32, not through
               // PathBuilder, which leaves room for the eleven nodes added.
               ImageVector icon = backVector;
               if (icon == null) {
                  // autoMirror is true only for this icon among the three built here.
                  ArrayList nodes = new ArrayList<>(32);
                  nodes.add(new PathNode.MoveTo(20.0F, 11.0F));
                  nodes.add(new PathNode.HorizontalTo(7.83F));
                  nodes.add(new PathNode.RelativeLineTo(5.59F, -5.59F));
                  nodes.add(new PathNode.LineTo(12.0F, 4.0F));
                  nodes.add(new PathNode.RelativeLineTo(-8.0F, 8.0F));
                  nodes.add(new PathNode.RelativeLineTo(8.0F, 8.0F));
                  nodes.add(new PathNode.RelativeLineTo(1.41F, -1.41F));
                  nodes.add(new PathNode.LineTo(7.83F, 13.0F));
                  nodes.add(new PathNode.HorizontalTo(20.0F));
                  nodes.add(new PathNode.RelativeVerticalTo(-2.0F));
                  nodes.add(PathNode.Close.INSTANCE);
                  // The vector goes to backVector on the next line instead of through a chained
                  // assignment; the effect on the cache is the same.
                  icon = Material.icon("AutoMirrored.Filled.ArrowBack", true, nodes);
                  backVector = icon;
               }
               
               Material.Icon(icon, Localizer.translate("Volver"), 0L, composer, 0);
            }
            
            return unit;
         }
         // The device name label follows the same skip check and translate call as the other text
         // cases.
         case 5: {
            Composer composer = (Composer) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               Material.Text(Localizer.translate("Nombre del dispositivo"), 0L, null, composer, 0);
            }
            
            return unit;
         }
         // Reached by variant 6 and by any value outside 0 to 5.
         default: {
            Composer composer = (Composer) o;
            if ((((Number) o1).intValue() & 3) == 2 && composer.getSkipping()) {
               composer.skipToGroupEnd();
            } else {
               // The longest string. Like the others, it is translated on each pass that draws it.
               Material.Text(Localizer.translate("Para volver a conectar tendrás que emparejar de nuevo con el código o el QR."), 0L, null, composer, 0);
            }
            
            return unit;
         }
      }
   }
}
