// Stand-in for the host IDE: a keymap.
package com.intellij.openapi.keymap

import com.intellij.openapi.keymap.impl.Shortcut

interface Keymap {
  val name: String
  fun canModify(): Boolean
  fun getShortcuts(id: String): Array<Shortcut>
}
