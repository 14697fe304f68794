// Stand-in for the host IDE: the file editor manager (open, close, select; text editors over documents).
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTabbedPane

interface FileEditor {
  val component: JComponent
  val file: VirtualFile
}

class TextEditor(override val file: VirtualFile) : FileEditor {
  val editor = Editor(Document(file))
  override val component: JComponent = JPanel(BorderLayout()).apply { add(JScrollPane(editor.contentComponent)) }
}

/** Adds parts around a file's editor, such as a console's toolbar. */
interface EditorDecorator {
  fun decorate(project: Project, editor: TextEditor)
}

fun interface FileOpenedSyncListener {
  fun fileOpenedSync(source: FileEditorManager, file: VirtualFile, editorsWithProviders: List<FileEditorWithProvider>)

  companion object {
    @JvmField
    val TOPIC = Topic("file opened", FileOpenedSyncListener::class.java)
  }
}

class FileEditorManager(private val project: Project) {
  private val editors = LinkedHashMap<VirtualFile, TextEditor>()
  val component = JTabbedPane()

  val openFiles: Array<VirtualFile> get() = editors.keys.toTypedArray()

  fun hasOpenFiles(): Boolean = editors.isNotEmpty()

  val selectedEditor: FileEditor? get() = editors.values.firstOrNull { it.component === component.selectedComponent }

  val selectedTextEditor: Editor? get() = (selectedEditor as? TextEditor)?.editor

  /**
   * At most one editor per file in this stub.
   */
  fun getAllEditors(file: VirtualFile): Array<FileEditor> = listOfNotNull<FileEditor>(editors[file]).toTypedArray()

  fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> {
    val existing = editors[file]
    // Every file gets a plain text editor here, whatever its type, while IntelliJ picks editors
    // through its file editor providers.
    val editor = existing ?: TextEditor(file).also { editor ->
      editors[file] = editor
      ExtensionPointName<EditorDecorator>("com.intellij.editorDecorator").extensionList.forEach { it.decorate(project, editor) }
      component.addTab(file.name, editor.component)
    }
    if (focusEditor || existing == null) component.selectedComponent = editor.component
    if (existing == null) {
      project.messageBus.syncPublisher(FileOpenedSyncListener.TOPIC).fileOpenedSync(this, file, listOf(FileEditorWithProvider(editor)))
    }
    return arrayOf(editor)
  }

  fun closeFile(file: VirtualFile) {
    val editor = editors.remove(file) ?: return
    editor.editor.isDisposed = true
    component.remove(editor.component)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
