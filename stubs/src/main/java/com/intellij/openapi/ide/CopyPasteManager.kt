// Stand-in for the host IDE: the clipboard (the system one).
package com.intellij.openapi.ide

import java.awt.Toolkit
import java.awt.datatransfer.Transferable

class CopyPasteManager {
  fun setContents(content: Transferable) = Toolkit.getDefaultToolkit().systemClipboard.setContents(content, null)

  companion object {
    private val instance = CopyPasteManager()

    @JvmStatic
    fun getInstance() = instance
  }
}
