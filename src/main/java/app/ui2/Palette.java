package app.ui2;

import androidx.compose.ui.graphics.ColorKt;

/** The app's own colors (dark theme), as packed Compose Color values; ThemeDefaults builds the scheme from them. */
public final class Palette {
    public static final long primary = ColorKt.Color(0xFF4C8DFFL);
    public static final long primaryContainer = ColorKt.Color(0xFF1D3A66L);
    public static final long secondary = ColorKt.Color(0xFF35C28AL);
    public static final long background = ColorKt.Color(0xFF0E1116L);
    public static final long surface = ColorKt.Color(0xFF171B22L);
    public static final long surfaceVariant = ColorKt.Color(0xFF222833L);
    public static final long onSurfaceVariant = ColorKt.Color(0xFF9AA4B2L);
    public static final long error = ColorKt.Color(0xFFFF6B6BL);
}
