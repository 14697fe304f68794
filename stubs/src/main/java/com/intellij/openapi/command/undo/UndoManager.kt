// Stand-in for the host IDE: undo; a non-undoable action drops the document's undo history.
package com.intellij.openapi.command.undo

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

class DocumentReference(val document: Document)

class DocumentReferenceManager {
  fun create(document: Document) = DocumentReference(document)

  companion object {
    private val instance = DocumentReferenceManager()

    @JvmStatic
    fun getInstance() = instance
  }
}

class UndoManager {
  /**
   * The isGlobal argument is ignored in this stub, and the document's whole undo history is
   * dropped.
   */
  fun nonundoableActionPerformed(ref: DocumentReference, isGlobal: Boolean) = ref.document.undoManager.discardAllEdits()

  fun isUndoAvailable(document: Document): Boolean = document.undoManager.canUndo()

  companion object {
    private val instance = UndoManager()

    @JvmStatic
    fun getInstance(project: Project) = instance
  }
}
