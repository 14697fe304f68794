// Stand-in for the host IDE: balloon positions.
package com.intellij.openapi.ui.popup

interface Balloon {
  enum class Position { below, above, atLeft, atRight }
}
