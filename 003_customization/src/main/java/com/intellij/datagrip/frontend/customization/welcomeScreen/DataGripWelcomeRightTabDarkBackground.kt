/*
 * Builds a 1094×878 vector background of three overlapping translucent ellipses, each filled with
 * a radial gradient that fades to fully transparent, and caches it. The getter checks the private
 * cache field, builds the image on first access, stores it and returns the stored instance, so
 * later reads reuse one ImageVector. Paths draw in declaration order, so the green ellipse paints
 * over the two violet ones.
 */
package com.intellij.datagrip.frontend.customization.welcomeScreen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

val DataGripWelcomeRightTabDarkBackground: ImageVector
    get() {
        // On a cache hit the path data is not rebuilt.
        if (_DataGripWelcomeRightTabDarkBackground != null) {
            return _DataGripWelcomeRightTabDarkBackground!!
        }
        _DataGripWelcomeRightTabDarkBackground = Builder(
            name = "DataGripWelcomeRightTabDarkBackground", defaultWidth = 1094.0.dp, defaultHeight =
            878.0.dp, viewportWidth = 1094.0f, viewportHeight = 878.0f
        ).apply {
            // Clip everything to the viewport rectangle
            group(clipPathData = PathData {
                // Parts of each ellipse lie above y = 0. For example, the first reaches y = 498.7
                // − 831.2 = −332.5, and this rectangle trims that part.
                moveTo(0.0f, 0.0f)
                horizontalLineToRelative(1094.0f)
                verticalLineToRelative(878.0f)
                horizontalLineToRelative(-1094.0f)
                close()
            }) {
                // The end stop has alpha 0, so the colour fades to transparent at the radius, and
                // fillAlpha 0.3 scales the whole fill. Because stroke is null, the stroke settings
                // draw nothing.
                path(fill = Brush.radialGradient(0.0f to Color(0xFF7356FE), 1.0f to Color(0x0027282E), center =
                Offset(396.8f, 49.2f), radius = 338.7f), fillAlpha = 0.3f, stroke = null, strokeAlpha =
                0.3f, strokeLineWidth = 0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                strokeLineMiter = 4.0f, pathFillType = NonZero) {
                    moveTo(287.0f, 498.7f)
                    // Two half-arcs form a full ellipse. The 90° rotation makes the 415.6 radius
                    // vertical, so 831.2 = 2 × 415.6, the centre is (287, 83.1) and the width is
                    // 600.
                    arcToRelative(415.6f, 300.0f, 90.0f, isMoreThanHalf = true, isPositiveArc = false,
                    0.0f, -831.2f)
                    arcToRelative(415.6f, 300.0f, 90.0f, isMoreThanHalf = true, isPositiveArc = false,
                    0.0f, 831.2f)
                    close()
                }
                // The gradient centre (511, 19.6) matches this ellipse's centre, since 473 − 453.4
                // ≈ 19.6.
                path(fill = Brush.radialGradient(0.0f to Color(0xFF8B53FD), 1.0f to Color(0x0027282E), center =
                Offset(511.0f, 19.6f), radius = 453.4f), fillAlpha = 0.4f, stroke = null, strokeAlpha =
                0.4f, strokeLineWidth = 0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                strokeLineMiter = 4.0f, pathFillType = NonZero) {
                    moveTo(511.0f, 473.0f)
                    arcToRelative(453.4f, 375.0f, 90.0f, isMoreThanHalf = true, isPositiveArc = false,
                    0.0f, -906.7f)
                    arcToRelative(453.4f, 375.0f, 90.0f, isMoreThanHalf = true, isPositiveArc = false,
                    0.0f, 906.7f)
                    close()
                }
                path(fill = Brush.radialGradient(0.0f to Color(0xFF00D886), 1.0f to Color(0x0027282E), center =
                Offset(718.0f, -81.5f), radius = 463.3f), fillAlpha = 0.5f, stroke = null, strokeAlpha =
                0.5f, strokeLineWidth = 0.0f, strokeLineCap = Butt, strokeLineJoin = Miter,
                strokeLineMiter = 4.0f, pathFillType = NonZero) {
                    // The centre is (762, 441.3 − 377.8 = 63.5). The gradient centre (718, −81.5)
                    // sits above and left of it, so the brightest green falls outside the
                    // viewport.
                    moveTo(762.0f, 441.3f)
                    arcToRelative(377.8f, 450.0f, 90.0f, isMoreThanHalf = true, isPositiveArc = false,
                    0.0f, -755.6f)
                    arcToRelative(377.8f, 450.0f, 90.0f, isMoreThanHalf = true, isPositiveArc = false,
                    0.0f, 755.6f)
                    close()
                }
            }
        }
            .build()
        // The field is non-null here because it was just assigned.
        return _DataGripWelcomeRightTabDarkBackground!!
    }

/**
 * Holds the built image and is null until the getter's first call.
 */
private var _DataGripWelcomeRightTabDarkBackground: ImageVector? = null
