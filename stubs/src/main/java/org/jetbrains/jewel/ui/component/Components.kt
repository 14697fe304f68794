// Stand-in for the host IDE's Compose components, drawn with Compose foundation; icons are SVG drawn by JSVG, text included.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.github.weisj.jsvg.parser.SVGLoader
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.icon.IconKey
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import javax.swing.JComponent
import kotlin.math.ceil

@Composable
fun Icon(key: IconKey, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) {
  val density = LocalDensity.current.density
  val painter = remember(key.path, key.iconClass, density) {
    val svg = SVGLoader().load(key.iconClass.classLoader.getResource(key.path)!!)!!
    val size = svg.size()
    val image = BufferedImage(ceil(size.width * density).toInt(), ceil(size.height * density).toInt(), BufferedImage.TYPE_INT_ARGB)
    image.createGraphics().apply {
      setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      scale(density.toDouble(), density.toDouble())
      svg.render(null as JComponent?, this)
      dispose()
    }
    BitmapPainter(image.toComposeImageBitmap())
  }
  Image(painter, contentDescription, modifier, colorFilter = if (tint.isSpecified) ColorFilter.tint(tint) else null)
}

/**
 * A bare clickable box with 4dp padding. Jewel's IconButton also draws a themed background for
 * hover, press and focus, which this stub does not draw.
 */
@Composable
fun IconButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
  Box(modifier.clickable(onClick = onClick).padding(4.dp)) { content() }
}

@Composable
fun Text(text: String, modifier: Modifier = Modifier, color: Color = Color.Unspecified, fontSize: TextUnit = TextUnit.Unspecified,
         fontWeight: FontWeight? = null, textAlign: TextAlign = TextAlign.Unspecified, lineHeight: TextUnit = TextUnit.Unspecified) {
  // An unspecified colour falls back to the theme foreground here, whereas Jewel's Text takes
  // LocalContentColor first.
  val style = TextStyle(color = if (color.isSpecified) color else JewelTheme.foreground, fontSize = fontSize, fontWeight = fontWeight,
                        textAlign = textAlign, lineHeight = lineHeight)
  BasicText(text, modifier, style)
}
