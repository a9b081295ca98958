/*
 * Builds one dark Material color scheme and one typography in a static initializer and applies
 * them through ThemedContent, which wraps content in MaterialTheme. ThemedContent skips when
 * content is unchanged and the composer can skip. It also registers an ActionLambda of kind 2 so
 * Compose can call it again with the same arguments.
 */
package app.ui2;

import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.material3.Typography;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import kotlin.jvm.functions.Function2;

public abstract class ThemeDefaults {
    public static final ColorScheme defaultColors;
    public static final Typography defaultTypography;

    static {
        long primary = Palette.primary;
        long onPrimary = ColorKt.Color(0xFFFFFFFFL);
        long primaryContainer = Palette.primaryContainer;
        long secondary = Palette.secondary;
        long background = Palette.background;
        long onBackground = ColorKt.Color(4293455089L);
        long surface = Palette.surface;
        long onSurface = ColorKt.Color(4293455089L);
        long surfaceVariant = Palette.surfaceVariant;
        long onSurfaceVariant = Palette.onSurfaceVariant;
        long error = Palette.error;
        long outline = ColorKt.Color(4281020988L);
        // darkScheme also uses onPrimary for onPrimaryContainer, primary for surfaceTint, and surface
        // and surfaceVariant for surfaceContainerHigh and surfaceContainerHighest.
        defaultColors = Material.darkScheme(primary, onPrimary, primaryContainer, secondary, background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, error, outline);
        // The five styles differ only in size (26, 20, 16, 14 and 14) and weight; bodyStyle passes
        // no weight.
        TextStyle headlineStyle = Material.textStyle(26, FontWeight.Companion.getSemiBold());
        TextStyle titleStyle = Material.textStyle(20, FontWeight.Companion.getSemiBold());
        TextStyle subtitleStyle = Material.textStyle(16, FontWeight.Companion.getMedium());
        TextStyle bodyStyle = Material.textStyle(14, null);
        TextStyle labelStyle = Material.textStyle(14, FontWeight.Companion.getMedium());
        defaultTypography = Material.typography(headlineStyle, titleStyle, subtitleStyle, bodyStyle, labelStyle);
    }

    public static final void ThemedContent(Function2 content, Composer composer, int changed) {
        int flags;
        composer.startRestartGroup(-2904704);
        // When both bits of 6 are clear, the caller did not say whether content changed, so
        // changedInstance decides: 4 means it did and 2 means it did not.
        if ((changed & 6) == 0) {
            flags = (composer.changedInstance(content) ? 4 : 2) | changed;
        } else {
            flags = changed;
        }
        // Skipping happens only when the low two bits equal 2, meaning content is reported
        // unchanged with the low bit clear, and the composer allows skipping.
        if ((flags & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Example: flags 4 shifted left by 9 gives 2048, inside mask 7168, which places
            // content's change bits in MaterialTheme's flags. The default mask 2 lets shapes,
            // passed as null, take its default.
            MaterialThemeKt.MaterialTheme(defaultColors, null, defaultTypography, content, composer, ((flags << 9) & 7168) | 390, 2);
        }
        ScopeUpdateScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            // The restart captures the caller's changed value rather than the computed flags.
            // endRestartGroup returns null when the group needs no restart.
            restartScope.updateScope(new ActionLambda(changed, 2, content));
        }
    }
}
