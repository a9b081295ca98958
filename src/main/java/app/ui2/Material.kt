@file:JvmName("Material")

package app.ui2

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.materialIcon
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Java-callable forms of the Compose members the app/ui2 Java files use whose JVM names are mangled
// (they take or return Color, Dp, TextUnit or TextRange). A color is passed as its packed value;
// 0 means the default, as in the decompiled callers.

private fun color(value: Long, default: Color): Color = if (value == 0L) default else Color(value.toULong())

/** material3 Text with an optional color and style. */
@Composable
fun Text(text: String, color: Long, style: TextStyle?) {
  androidx.compose.material3.Text(text, color = color(color, Color.Unspecified), style = style ?: LocalTextStyle.current)
}

/** material3 Icon of a vector, tinted with [tint] or the content color. */
@Composable
fun Icon(icon: ImageVector, description: String?, tint: Long) {
  androidx.compose.material3.Icon(icon, description, tint = color(tint, LocalContentColor.current))
}

/** material3 Icon of a painter with the content color. */
@Composable
fun Icon(painter: Painter, description: String?, modifier: Modifier) {
  androidx.compose.material3.Icon(painter, description, modifier)
}

fun size(modifier: Modifier, dp: Float): Modifier = modifier.size(dp.dp)

fun requiredSize(modifier: Modifier, width: Float, height: Float): Modifier = modifier.requiredSize(width.dp, height.dp)

fun maxWidth(scope: BoxWithConstraintsScope): Float = scope.maxWidth.value

fun maxHeight(scope: BoxWithConstraintsScope): Float = scope.maxHeight.value

fun onSurfaceVariant(scheme: ColorScheme): Long = scheme.onSurfaceVariant.value.toLong()

/** Updater.set for the node of an inlined layout. */
fun <T, V> set(composer: Composer, value: V, block: T.(V) -> Unit) = Updater<T>(composer).set(value, block)

/** A material icon filled black from its path nodes, as the icons library builds them. */
fun icon(name: String, autoMirror: Boolean, nodes: List<PathNode>): ImageVector =
  materialIcon(name, autoMirror) { addPath(nodes, fill = SolidColor(Color.Black)) }

fun withText(value: TextFieldValue, text: String): TextFieldValue = value.copy(text = text)

fun textStyle(fontSizeSp: Int, weight: FontWeight?): TextStyle = TextStyle(fontSize = fontSizeSp.sp, fontWeight = weight)

/** Typography with the five styles the app sets; the others stay the material3 defaults. */
fun typography(headlineMedium: TextStyle, titleLarge: TextStyle, titleMedium: TextStyle, bodyMedium: TextStyle, labelLarge: TextStyle) =
  Typography(headlineMedium = headlineMedium, titleLarge = titleLarge, titleMedium = titleMedium, bodyMedium = bodyMedium, labelLarge = labelLarge)

/** The dark scheme with the app's colors; every other role keeps the material3 dark default. */
fun darkScheme(primary: Long, onPrimary: Long, primaryContainer: Long, secondary: Long, background: Long, onBackground: Long, surface: Long, onSurface: Long, surfaceVariant: Long, onSurfaceVariant: Long, error: Long, outline: Long): ColorScheme {
  fun c(v: Long) = Color(v.toULong())
  return darkColorScheme(
    primary = c(primary), onPrimary = c(onPrimary), primaryContainer = c(primaryContainer), onPrimaryContainer = c(onPrimary),
    secondary = c(secondary), background = c(background), onBackground = c(onBackground), surface = c(surface), onSurface = c(onSurface),
    surfaceVariant = c(surfaceVariant), onSurfaceVariant = c(onSurfaceVariant), surfaceTint = c(primary), error = c(error), outline = c(outline),
    surfaceContainerHigh = c(surface), surfaceContainerHighest = c(surfaceVariant),
  )
}
