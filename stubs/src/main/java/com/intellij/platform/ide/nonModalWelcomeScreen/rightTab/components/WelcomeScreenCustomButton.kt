// Stand-in for the host IDE: the welcome screen's button, its background by state (normal, hovered, pressed).
package com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.ui.theme.ButtonStyle

@Composable
fun WelcomeScreenCustomButton(onClick: () -> Unit, buttonStyle: ButtonStyle, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
  val interactions = remember { MutableInteractionSource() }
  val hovered by interactions.collectIsHoveredAsState()
  val pressed by interactions.collectIsPressedAsState()
  val color = when {
    pressed -> buttonStyle.pressed
    hovered -> buttonStyle.hovered
    else -> buttonStyle.normal
  }
  Box(modifier.background(color, RoundedCornerShape(6.dp)).hoverable(interactions)
        .clickable(interactions, indication = null, onClick = onClick)) { content() }
}
