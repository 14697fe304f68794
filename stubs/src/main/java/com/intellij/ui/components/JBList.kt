// Stand-in for the host IDE: lists, and a popup of a list that Esc closes and Enter or a click chooses from.
package com.intellij.ui.components

import java.awt.Component
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.JWindow
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

open class JBList<T>(vararg items: T) : JList<T>(java.util.Vector(items.toList()))

/** Shows [list] under [owner]; [onChoose] gets the chosen item. */
fun <T> showListPopup(owner: Component, list: JBList<T>, onChoose: (T) -> Unit): JWindow {
  val window = JWindow(SwingUtilities.getWindowAncestor(owner))
  window.contentPane.add(JScrollPane(list))
  fun choose() {
    window.dispose()
    list.selectedValue?.let(onChoose)
  }
  list.registerKeyboardAction({ window.dispose() }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED)
  list.registerKeyboardAction({ choose() }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED)
  list.addMouseListener(object : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) = choose()
  })
  window.pack()
  val at = owner.locationOnScreen
  window.setLocation(at.x, at.y + owner.height)
  window.isVisible = true
  list.requestFocusInWindow()
  return window
}
