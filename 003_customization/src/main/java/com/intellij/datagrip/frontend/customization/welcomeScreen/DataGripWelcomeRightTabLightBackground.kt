/*
 * Builds a 1094×878 dp background of three overlapping translucent ellipses with radial gradient
 * fills. It caches the result in a file-level variable, so the builder runs only on the first read
 * and each later read returns the same ImageVector.
 */
package com.intellij.datagrip.frontend.customization.welcomeScreen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Null until the getter first runs; only the getter assigns it.
 */
private var cachedDataGripWelcomeRightTabLightBackground: ImageVector? = null

public val DataGripWelcomeRightTabLightBackground: ImageVector
  get() {
    if (cachedDataGripWelcomeRightTabLightBackground != null) {
      return cachedDataGripWelcomeRightTabLightBackground!!
    }
    cachedDataGripWelcomeRightTabLightBackground = ImageVector.Builder(name = "DataGripWelcomeRightTabLightBackground", defaultWidth = 1094.dp,
        defaultHeight = 878.dp, viewportWidth = 1094.0f, viewportHeight = 878.0f).apply {
      // Clips every shape to the full viewport, so ellipse parts above y = 0 are cut off.
      group(clipPathData = PathBuilder().apply {
        moveTo(0.0f, 0.0f)
        horizontalLineToRelative(1094.0f)
        verticalLineToRelative(878.0f)
        horizontalLineToRelative(-1094.0f)
        close()
      }.nodes) {
        // Fades from the colour to fully transparent white at radius 338.7, then fillAlpha scales
        // the whole path to 30% opacity.
        path(fill = Brush.radialGradient(
            0.0f to Color(0xFF7356FE), 1.0f to Color.White.copy(alpha = 0.0f), center = Offset(396.8f, 49.2f),
            radius = 338.7f), fillAlpha = 0.3f, strokeAlpha = 0.3f) {
          moveTo(287.0f, 498.7f)
          // Two half-ellipse arcs close one ellipse. With the 90° rotation the 415.6 radius runs
          // vertically, so the 831.2 climb is its diameter and the centre is (287, 83.1).
          arcToRelative(415.6f, 300.0f, 90.0f, true, false, 0.0f, -831.2f)
          arcToRelative(415.6f, 300.0f, 90.0f, true, false, 0.0f, 831.2f)
          close()
        }
        path(fill = Brush.radialGradient(
            0.0f to Color(0xFF8B53FD), 1.0f to Color.White.copy(alpha = 0.0f), center = Offset(511.0f, 19.6f),
            radius = 453.4f), fillAlpha = 0.4f, strokeAlpha = 0.4f) {
          moveTo(511.0f, 473.0f)
          arcToRelative(453.4f, 375.0f, 90.0f, true, false, 0.0f, -906.7f)
          arcToRelative(453.4f, 375.0f, 90.0f, true, false, 0.0f, 906.7f)
          close()
        }
        // The gradient centre (718, −81.5) sits above the canvas, so its strongest green is
        // clipped.
        path(fill = Brush.radialGradient(
            0.0f to Color(0xFF00D886), 1.0f to Color.White.copy(alpha = 0.0f), center = Offset(718.0f, -81.5f),
            radius = 463.3f), fillAlpha = 0.5f, strokeAlpha = 0.5f) {
          moveTo(762.0f, 441.3f)
          arcToRelative(377.8f, 450.0f, 90.0f, true, false, 0.0f, -755.6f)
          arcToRelative(377.8f, 450.0f, 90.0f, true, false, 0.0f, 755.6f)
          close()
        }
      }
    }.build()
    // The assignment above guarantees a non-null value here.
    return cachedDataGripWelcomeRightTabLightBackground!!
  }
