/*
 * Groups the welcome screen's icon keys, and each getter builds a new PathIconKey on every read.
 * The YouTube key resolves its SVG against the AllIcons class, while the other three resolve
 * against this object's class.
 */
package com.intellij.datagrip.frontend.customization.welcomeScreen

import com.intellij.icons.AllIcons
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.icon.PathIconKey

object DataGripWelcomeScreenIcons {
  val youTubeIconKey: IconKey
    get() = PathIconKey(
      path = "expui/toolwindows/web.svg",
      iconClass = AllIcons::class.java,
    )

  val aiChatIconKey: IconKey
    get() = PathIconKey(
      path = "icons/aiAssistantColored.svg",
      iconClass = DataGripWelcomeScreenIcons::class.java,
    )

  val documentationIconKey: IconKey
    get() = PathIconKey(
      path = "icons/documentation.svg",
      iconClass = DataGripWelcomeScreenIcons::class.java,
    )

  val pluginsIconKey: IconKey
    get() = PathIconKey(
      path = "icons/plugin.svg",
      iconClass = DataGripWelcomeScreenIcons::class.java,
    )
}
