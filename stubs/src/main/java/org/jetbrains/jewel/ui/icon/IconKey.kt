// Stand-in for the host IDE's Compose icons: keys of SVG icon resources.
package org.jetbrains.jewel.ui.icon

interface IconKey {
  val path: String
  val iconClass: Class<*>
}

class PathIconKey(override val path: String, override val iconClass: Class<*>) : IconKey
