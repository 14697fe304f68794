// Stand-in for the host IDE: the keymap manager over the stand-in's bundled keymaps.
package com.intellij.openapi.keymap.ex

import com.intellij.openapi.keymap.Keymap
import com.intellij.openapi.keymap.impl.KeyboardShortcut
import com.intellij.openapi.keymap.impl.KeymapImpl
import com.intellij.openapi.keymap.impl.Shortcut
import javax.swing.KeyStroke
import javax.xml.parsers.DocumentBuilderFactory

object KeymapManagerEx {
  private val keymaps: List<KeymapImpl> by lazy {
    val doc = KeymapManagerEx::class.java.getResourceAsStream("/keymaps.xml")!!.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
    val byName = LinkedHashMap<String, KeymapImpl>()
    val elements = doc.getElementsByTagName("keymap")
    for (i in 0 until elements.length) {
      val element = elements.item(i) as org.w3c.dom.Element
      val keymap = KeymapImpl(element.getAttribute("name"), byName[element.getAttribute("parent")], element.getAttribute("modifiable").toBoolean())
      val actions = element.getElementsByTagName("action")
      for (j in 0 until actions.length) {
        val action = actions.item(j) as org.w3c.dom.Element
        // Each key string becomes a one-stroke shortcut, while IntelliJ's keyboard shortcuts can
        // also carry a second keystroke.
        keymap.setOwnShortcuts(action.getAttribute("id"), action.getAttribute("keys").split(';').map { KeyboardShortcut(KeyStroke.getKeyStroke(it)!!) })
      }
      byName[keymap.name] = keymap
    }
    byName.values.toList()
  }

  val allKeymaps: Array<Keymap> get() = keymaps.toTypedArray()

  @JvmStatic
  fun getInstanceEx(): KeymapManagerEx = this
}
