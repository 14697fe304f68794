// Stand-in for the host IDE: commands; edits made in an undo-transparent action are not recorded for undo.
package com.intellij.openapi.command

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

class CommandProcessor {
  fun runUndoTransparentAction(action: Runnable) {
    Document.undoTransparent = true
    try {
      action.run()
    }
    finally {
      Document.undoTransparent = false
    }
  }

  fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?) = command.run()

  companion object {
    private val instance = CommandProcessor()

    @JvmStatic
    fun getInstance() = instance
  }
}
