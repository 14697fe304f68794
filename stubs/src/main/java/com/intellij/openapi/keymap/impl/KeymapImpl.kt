// Stand-in for the host IDE: keymaps, read from the stand-in's keymaps.xml (own shortcuts per action, parent fallback).
package com.intellij.openapi.keymap.impl

import com.intellij.openapi.keymap.Keymap
import javax.swing.KeyStroke

abstract class Shortcut

data class KeyboardShortcut(val firstKeyStroke: KeyStroke) : Shortcut()

class KeymapImpl(override val name: String, val parent: KeymapImpl?, private val modifiable: Boolean) : Keymap {
  private val own = LinkedHashMap<String, MutableList<Shortcut>>()

  override fun canModify() = modifiable

  val ownActionIds: Array<String> get() = own.keys.toTypedArray()

  fun hasOwnActionId(id: String) = own.containsKey(id)

  override fun getShortcuts(id: String): Array<Shortcut> = own[id]?.toTypedArray() ?: parent?.getShortcuts(id) ?: emptyArray()

  private fun ownList(id: String) = own.getOrPut(id) { parent?.getShortcuts(id)?.toMutableList() ?: mutableListOf() }

  fun addShortcut(id: String, shortcut: Shortcut) {
    val list = ownList(id)
    if (shortcut !in list) list += shortcut
  }

  fun removeShortcut(id: String, shortcut: Shortcut) {
    ownList(id) -= shortcut
  }

  /** Gives [id] its own [shortcuts], as a keymap file does. */
  fun setOwnShortcuts(id: String, shortcuts: List<Shortcut>) {
    own[id] = shortcuts.toMutableList()
  }

  fun clearOwnActionsId(id: String) {
    own.remove(id)
  }
}
