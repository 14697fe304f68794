// Stand-in for the host IDE: its icons, each a plain solid shape in its own colour.
package com.intellij.icons

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class SolidIcon(private val color: Color, private val round: Boolean = true) : Icon {
  override fun getIconWidth() = 16
  override fun getIconHeight() = 16

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    g.color = color
    if (round) g.fillOval(x + 2, y + 2, 12, 12) else g.fillRect(x + 2, y + 2, 12, 12)
  }
}

/**
 * Each entry here paints a solid shape, unlike the platform's AllIcons, which are loaded image
 * icons.
 */
object AllIcons {
  object General {
    @JvmField val Settings: Icon = SolidIcon(Color.GRAY)
    @JvmField val Add: Icon = SolidIcon(Color(0x2E7D32))
    @JvmField val Show: Icon = SolidIcon(Color(0x1565C0))
  }

  object Actions {
    @JvmField val Execute: Icon = SolidIcon(Color(0x43A047), round = false)
    @JvmField val AddDirectory: Icon = SolidIcon(Color(0xF9A825), round = false)
  }

  object RunConfigurations {
    object TestState {
      @JvmField val Run: Icon = SolidIcon(Color(0x66BB6A))
    }
  }
}
