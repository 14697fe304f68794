/*
 * Draws a fixed-size welcome-screen banner by stacking layers in one Box: a stretched background
 * image, a close button in the top-right corner, a title and description in the top-left, and an
 * action button in the bottom-left. The caller supplies the text and the click callbacks. Colors
 * come from the theme-aware properties at the end of the file.
 */
package com.intellij.datagrip.frontend.welcomeScreen.featuresTrainer

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.components.WelcomeScreenCustomButton
import org.jetbrains.jewel.bridge.retrieveColorOrUnspecified
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys
import org.jetbrains.jewel.ui.theme.colorPalette
import org.jetbrains.jewel.ui.theme.defaultButtonStyle

@Composable
fun DataGripWelcomeRightTabBanner(
  title: String,
  description: String,
  modifier: Modifier = Modifier,
  backgroundPainter: Painter,
  buttonText: String,
  onButtonClick: () -> Unit,
  onCloseClick: () -> Unit,
  closeButtonHint: String,
) {
  // The banner is fixed at 416x140 dp. Box draws its children in declaration order, so the
  // background image goes first to sit beneath everything else.
  Box(
    modifier = Modifier.size(416.dp, 140.dp)
  ) {
    // FillBounds stretches the painter to exactly 416x140 dp, ignoring its aspect ratio. The null
    // content description marks the image as decorative, and the 8 dp clip rounds its corners.
    Image(
      painter = backgroundPainter,
      contentDescription = null,
      modifier = Modifier.fillMaxSize()
        .clip(RoundedCornerShape(8.dp)),
      alignment = Alignment.Center,
      contentScale = ContentScale.FillBounds
    )

    // TopEnd alignment with a small top and end padding pins the close button near the banner's
    // top-right corner, above the image layer.
    Box(
      modifier = Modifier.align(Alignment.TopEnd)
        .padding(
          top = 6.dp,
          end = 8.dp
        )
    ) {
      IconButton(
        onClick = onCloseClick
      ) {
        // The hint string is the icon's content description, so it is what accessibility tools
        // announce for the close button.
        Icon(
          AllIconsKeys.Actions.Close,
          closeButtonHint,
          Modifier.size(16.dp),
          tint = crossForegroundColor
        )
      }
    }
    Box(
      modifier = modifier.wrapContentSize(Alignment.Center)
        .padding(12.dp)
        .align(Alignment.TopStart)
    ) {
      // The fixed 250 dp width wraps long text. Starting 12 dp in, the column ends at 262 dp,
      // which keeps the right side of the 416 dp banner and the close button clear.
      Column(
        modifier = Modifier.width(250.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start // Выравнивание текста по левому краю
      ) {
        Text(
          title,
          color = fontColor,
          fontSize = 16.sp,
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Start, // Выравнивание заголовка по левому краю
          lineHeight = 20.sp
        )
        Text(
          description,
          color = fontColor,
          fontSize = 13.sp,
          textAlign = TextAlign.Start,
          lineHeight = 16.sp
        )
      }
    }
    // The button is anchored to the bottom-left. The Row's 6 dp vertical padding comes on top of
    // this 12 dp inset.
    Box(
      modifier = Modifier.align(Alignment.BottomStart)
        .padding(12.dp)
    ) {
      Row(
        modifier = modifier.padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
      ) {
        WelcomeScreenCustomButton(
          onClick = onButtonClick,
          buttonStyle = JewelTheme.defaultButtonStyle
        ) {
          Column(
            modifier = modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
          ) {
            Text(
              buttonText,
              color = buttonForegroundColor,
              fontSize = 13.sp,
              lineHeight = 16.sp
            )
          }
        }
      }
    }
  }
}

private val crossForegroundColor: Color
  @Composable
  get() = if (JewelTheme.isDark) JewelTheme.colorPalette.grayOrNull(11) ?: Color.White
  else JewelTheme.colorPalette.grayOrNull(6) ?: Color.White

/**
 * The color is looked up by the "*.foreground" key from the IDE look-and-feel on every read. If
 * the key is absent, the result is unspecified rather than a concrete color.
 */
val fontColor: Color
  get() = retrieveColorOrUnspecified("*.foreground")

val buttonForegroundColor: Color = Color.White
