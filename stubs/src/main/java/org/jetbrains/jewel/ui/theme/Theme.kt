// Stand-in for the host IDE's Compose theme: gray palette and button style.
package org.jetbrains.jewel.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import org.jetbrains.jewel.foundation.theme.JewelTheme

/** Grays 1 (darkest) to 14 (white). */
class ThemeColorPalette {
  fun grayOrNull(index: Int): Color? = if (index in 1..14) lerp(Color(0xFF1E1F22), Color.White, (index - 1) / 13f) else null
}

/** Background colours of a button by state. */
class ButtonStyle(val normal: Color, val hovered: Color, val pressed: Color)

val JewelTheme.Companion.colorPalette: ThemeColorPalette
  @Composable get() = ThemeColorPalette()

val JewelTheme.Companion.defaultButtonStyle: ButtonStyle
  @Composable get() = ButtonStyle(Color(0xFF3574F0), Color(0xFF4A85F5), Color(0xFF2A5DC2))
