// Stand-in for the host IDE: documents and text editors over a Swing text area.
package com.intellij.openapi.editor

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import javax.swing.JTextArea
import javax.swing.undo.UndoManager

class Document(val file: VirtualFile?) {
  internal val area = JTextArea(file?.takeIf { it.isValid && !it.isDirectory }?.let { Files.readString(it.toNioPath) } ?: "")

  /** Undoable edits of this document. */
  val undoManager = UndoManager()

  init {
    area.document.addUndoableEditListener { if (!undoTransparent) undoManager.addEdit(it.edit) }
  }

  companion object {
    /** True while an undo-transparent action runs. */
    @Volatile
    var undoTransparent = false
  }

  val text: String get() = area.text
  val textLength: Int get() = area.document.length

  /**
   * Unlike IntelliJ, which requires a write action for document changes, this stub edits the text
   * without that check.
   */
  fun replaceString(start: Int, end: Int, text: String) = area.replaceRange(text, start, end)

  fun setText(text: String) = replaceString(0, textLength, text)
}

class SelectionModel internal constructor(private val area: JTextArea) {
  val selectedText: String? get() = area.selectedText

  fun setSelection(start: Int, end: Int) = area.select(start, end)
}

class CaretModel internal constructor(private val area: JTextArea) {
  val offset get() = area.caretPosition

  /** Moves the caret and keeps the selection around it. */
  fun moveToOffset(offset: Int) {
    val (start, end) = area.selectionStart to area.selectionEnd
    if (offset == start && end > start) {
      area.caretPosition = end
      area.moveCaretPosition(start)
    }
    else area.caretPosition = offset
  }
}

class Editor(val document: Document) {
  val virtualFile: VirtualFile? get() = document.file
  val contentComponent: JTextArea get() = document.area
  val selectionModel = SelectionModel(document.area)
  val caretModel = CaretModel(document.area)
  var isDisposed = false
}
