package app.ui2;

import content.ComposableContent;
import fonts.TextWeight;
import graphics.ColorPresets;
import graphics.ColorUtils;
import material.Fonts;
import material.SchemeColors;
import material.ThemeProvider;
import material.TypeScale;
import runtime.FontFamilyHolder;
import runtime.RestartScope;
import runtime.UiComposer;
import text.TextStyleSpec;
import tokens.MaterialColors;
import app.util.AppUtils;

/**
 * Holds the app's fixed color scheme and type scale and wraps content in them.
 */
public abstract class ThemeDefaults {
    public static final SchemeColors defaultColors;
    public static final TypeScale defaultTypography;

    static {
        long primary = Palette.primary;
        long onPrimary = ColorPresets.foreground;
        long primaryContainer = Palette.primaryContainer;
        long secondary = Palette.secondary;
        long background = Palette.background;
        long onBackground = ColorUtils.colorOf(4293455089L);
        long surface = Palette.surface;
        // onBackground and onSurface share the same color value.
        long onSurface = ColorUtils.colorOf(4293455089L);
        long surfaceVariant = Palette.surfaceVariant;
        long onSurfaceVariant = Palette.onSurfaceVariant;
        long error = Palette.error;
        long outline = ColorUtils.colorOf(4281020988L);
        FontFamilyHolder fontFamilyHolder = Fonts.DEFAULT;
        // SchemeColors takes its roles by position. onPrimary appears again at position 4, primary
        // at 20, and surface and surfaceVariant at 32 and 33, so keep this order.
        defaultColors = new SchemeColors(primary, onPrimary, primaryContainer, onPrimary, MaterialColors.inversePrimary, secondary, MaterialColors.onSecondary, MaterialColors.secondaryContainer, MaterialColors.onSecondaryContainer, MaterialColors.tertiary, MaterialColors.onTertiary, MaterialColors.tertiaryContainer, MaterialColors.onTertiaryContainer, background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, primary, MaterialColors.inverseSurface, MaterialColors.inverseOnSurface, error, MaterialColors.onError, MaterialColors.errorContainer, MaterialColors.onErrorContainer, outline, MaterialColors.outlineVariant, MaterialColors.scrim, MaterialColors.surfaceBright, MaterialColors.surfaceContainer, surface, surfaceVariant, MaterialColors.surfaceContainerLow, MaterialColors.surfaceContainerLowest, MaterialColors.surfaceDim);
        Object defaultStyle = TextStyleSpec.DEFAULT;
        // The five styles differ only in size (26, 20, 16, 14 and 14) and weight; bodyStyle passes
        // no weight and a different final argument.
        TextStyleSpec headlineStyle = new TextStyleSpec(0L, AppUtils.packIntToLong(26), TextWeight.HEADING, 0L, 0, 0L, 16777209);
        TextStyleSpec titleStyle = new TextStyleSpec(0L, AppUtils.packIntToLong(20), TextWeight.HEADING, 0L, 0, 0L, 16777209);
        TextStyleSpec subtitleStyle = new TextStyleSpec(0L, AppUtils.packIntToLong(16), TextWeight.EMPHASIS, 0L, 0, 0L, 16777209);
        TextStyleSpec bodyStyle = new TextStyleSpec(0L, AppUtils.packIntToLong(14), null, 0L, 0, 0L, 16777213);
        TextStyleSpec labelStyle = new TextStyleSpec(0L, AppUtils.packIntToLong(14), TextWeight.EMPHASIS, 0L, 0, 0L, 16777209);
        defaultTypography = new TypeScale(headlineStyle, titleStyle, subtitleStyle, bodyStyle, labelStyle, 27439);
    }

    public static final void ThemedContent(ComposableContent content, UiComposer composer, int changed) {
        int flags;
        composer.startRestartGroup(-2904704);
        // When the caller set neither bit 4 nor bit 2, content identity is checked here: 4 means
        // changed, 2 unchanged.
        if ((changed & 6) == 0) {
            flags = (composer.changedInstance(content) ? 4 : 2) | changed;
        } else {
            flags = changed;
        }
        // Skips only when content is known unchanged and the composer allows skipping.
        if ((flags & 3) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Moves content's bits 0 to 2 into bits 9 to 11 for provide; for example, flags 4
            // become 2048, inside mask 7168, then ORed with 390.
            ThemeProvider.provide(defaultColors, null, defaultTypography, content, composer, ((flags << 9) & 7168) | 390);
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            // A restart calls ThemedContent again through ActionLambda kind 2, using the original
            // changed flags.
            restartScope.updateScope = new ActionLambda(changed, 2, content);
        }
    }
}
