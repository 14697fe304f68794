// Stand-in for the host IDE's Compose bridge: theme colours by key.
package org.jetbrains.jewel.bridge

import androidx.compose.ui.graphics.Color
import org.jetbrains.jewel.foundation.theme.JewelTheme

/** The host theme's colour for [key]; the stand-in theme knows the foreground only. */
fun retrieveColorOrUnspecified(key: String): Color = if (key == "*.foreground") JewelTheme.foreground else Color.Unspecified
