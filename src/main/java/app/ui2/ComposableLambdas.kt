package app.ui2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.localization.Localizer

// The button labels the Java composables pass as Button content: lambdas that capture nothing, kept
// once each, as the Compose compiler keeps them.

object ComposableLambdas {
  /** The save button under the phone's name. */
  @JvmField val buttonContent: @Composable RowScope.() -> Unit = { Text(Localizer.translate("Guardar nombre")) }
}

object AppTheme {
  @JvmField val actionButtonContent: @Composable RowScope.() -> Unit = { Text(Localizer.translate("Conectar")) }
}

object SettingsContent {
  /** Opens the system's per-app language settings. */
  @JvmField val languageButtonContent: @Composable RowScope.() -> Unit = { Text(Localizer.translate("Cambiar")) }
}
