// Stand-in for the host IDE's Compose theme: light or dark (stored setting ui.darkTheme), its colours and styles.
package org.jetbrains.jewel.foundation.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.intellij.ide.util.PropertiesComponent

class JewelTheme {
  companion object {
    /** The theme in use; changing it recomposes what reads it. */
    val dark = mutableStateOf(PropertiesComponent.getInstance().getBoolean("ui.darkTheme"))

    val isDark: Boolean
      @Composable get() = dark.value

    val foreground: Color get() = if (dark.value) Color(0xFFDFE1E5) else Color(0xFF1E1F22)
  }
}
