// Stand-in for the host IDE: the colours that data sources can be given.
package com.intellij.database.explorer

import java.awt.Color

class ColorBunch(val idStr: String, val color: Color)

object ColorBunches {
  val all = listOf(ColorBunch("Violet", Color(0x9C6ADE)), ColorBunch("Green", Color(0x6AAF50)), ColorBunch("Blue", Color(0x4A90D9)))

  @JvmStatic
  fun getVioletBunch(): ColorBunch = all[0]
}
