// Stand-in for the host IDE: contents of a tool window and their manager.
package com.intellij.ui.content

import javax.swing.JComponent
import javax.swing.JPanel

class Content(val component: JComponent, val displayName: String) {
  var manager: ContentManager? = null
    internal set
}

/** Shows its selected content in [component]. */
class ContentManager {
  val component = JPanel(java.awt.BorderLayout())
  val contents = mutableListOf<Content>()
  var selectedContent: Content? = null
    private set

  fun addContent(content: Content) {
    contents += content
    content.manager = this
    if (selectedContent == null) setSelectedContent(content)
  }

  fun setSelectedContent(content: Content, requestFocus: Boolean = false) {
    selectedContent = content
    component.removeAll()
    component.add(content.component)
    component.revalidate()
    component.repaint()
    if (requestFocus) content.component.requestFocusInWindow()
  }
}
