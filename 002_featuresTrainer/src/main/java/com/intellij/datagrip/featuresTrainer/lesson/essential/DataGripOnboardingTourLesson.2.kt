package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.database.vfs.DbVFSUtils
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileOpenedSyncListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.content.Content
import training.dsl.LessonSample
import training.dsl.parseLessonSample
import java.lang.ref.WeakReference
import javax.swing.SwingUtilities

private const val DRIVER_DOWNLOAD_TIMEOUT_MS = 60_000L

/**
 * Project key for the shared tour state.
 */
internal val STATE_KEY: Key<TourState> = Key.create("DataGrip.Onboarding.TourState")

/**
 * Holds a one-shot `() -> Unit` closure that re-applies pending file restores from a
 * prior tour session. Stored in `project.putUserData`.
 */
internal val PENDING_FILES_RESTORE_KEY: Key<() -> Unit> = Key.create("DataGripOnboardingTour.PendingFilesRestore")

/**
 * The select markers are parsed out of the text; they mark the whole query as the initial
 * selection, and the stored text is plain SQL.
 */
private val PLAYGROUND_SQL: LessonSample = parseLessonSample("<select>SELECT *\nFROM users\nWHERE id > 0\nORDER BY name;</select>")

internal fun playgroundConsoleFileOf(project: Project): VirtualFile? = project.getUserData(STATE_KEY)?.playgroundConsoleFile

/**
 * Returns the cached playground Results `Content` if still alive, else null.
 */
internal fun playgroundResultContentOf(project: Project): Content? = project.getUserData(STATE_KEY)?.playgroundResultContent?.get()

/**
 * Caches a Results [Content] for later lookups.
 */
internal fun pinPlaygroundResultContent(project: Project, content: Content) {
  val state = project.getUserData(STATE_KEY) ?: return
  // Skips rewrapping when the same Content is already pinned, so repeated calls leave the
  // reference unchanged.
  if (state.playgroundResultContent?.get() === content) return
  state.playgroundResultContent = WeakReference(content)
}

internal fun captureUserEnvironmentBeforeTour(project: Project) {
  // Re-apply any pending restores from a previous session BEFORE we snapshot, so the
  // snapshot reflects the user's environment rather than leftovers of an earlier tour.
  applyPendingFilesRestore(project)

  // A fresh state replaces any earlier one, so fields from a previous tour (console file, cached
  // Results) are dropped here.
  val state = TourState()
  FileEditorManager.getInstance(project).let { fem ->
    state.preLessonOpenEditors = fem.openFiles.toList()
    state.preLessonSelectedEditor = fem.selectedEditor?.file
  }
  val twm = ToolWindowManager.getInstance(project)
  state.preLessonVisibleToolWindowIds = twm.toolWindowIds.asSequence()
    .mapNotNull { twm.getToolWindow(it)?.takeIf { tw -> tw.isVisible }?.id }
    .toSet()
  // -1 records that the tool window did not exist when the snapshot was taken.
  state.preLessonLearnWidth = twm.getToolWindow("Learn")?.component?.width ?: -1
  state.preLessonDatabaseExplorerWidth = twm.getToolWindow("Database")?.component?.width ?: -1
  project.putUserData(STATE_KEY, state)
}

/**
 * Runs the pending file restore left by a previous tour session, if there is one.
 */
internal fun applyPendingFilesRestore(project: Project) {
  project.getUserData(PENDING_FILES_RESTORE_KEY)?.invoke()
}

/**
 * Watches for the playground data source's Jdbc console to be opened and populates it
 * with [PLAYGROUND_SQL].
 *
 * Self-disconnecting: the listener is torn down once the playground console is found,
 * so subsequent console tabs don't trigger any of this logic.
 */
internal fun installPlaygroundConsolePopulator(project: Project, lessonDisposable: Disposable) {
  // Without captured state or a playground data source there is nothing to match, so no listener
  // is installed.
  val state = project.getUserData(STATE_KEY) ?: return
  val targetDs = state.playgroundDataSource ?: return
  // Tied to the lesson disposable, so the subscription also ends when the lesson ends even if no
  // console was found.
  val connection = project.messageBus.connect(lessonDisposable)
  connection.subscribe(FileOpenedSyncListener.TOPIC, object : FileOpenedSyncListener {
    override fun fileOpenedSync(source: FileEditorManager, file: VirtualFile, editorsWithProviders: List<FileEditorWithProvider>) {
      if (!DbVFSUtils.isConsoleFile(file)) return
      // The console belongs to the playground if its parent folder is named after the
      // playground data source, or otherwise if its console model is bound to it.
      val isPlaygroundByParent = file.parent?.name == targetDs.uniqueId
      // The model lookup runs only when the parent-name check fails.
      val isPlaguroundByModel = isPlaygroundByParent || run {
        val c = com.intellij.database.console.JdbcConsoleProviderCore.getConsole(project, file)
        c is com.intellij.database.console.JdbcConsole && c.dataSource === targetDs
      }
      if (!isPlaguroundByModel) return
      // Keeps the first matching console; later ones are ignored even before the disconnect takes
      // effect.
      if (state.playgroundConsoleFile != null) return  // only first console

      state.playgroundConsoleFile = file

      // The document is replaced later via invokeLater so it doesn't interfere with
      // the file-open in progress.
      connection.disconnect()
      // Only a text editor has a document to fill; the first one found is used.
      val textEditor = editorsWithProviders.asSequence().map { it.fileEditor }.filterIsInstance<TextEditor>().firstOrNull()
      if (textEditor == null) {
        // Nothing to populate; still wake the recorder via a no-op command.
        wakeRecorder(project)
        return
      }
      val editor = textEditor.editor
      val document = editor.document
      ApplicationManager.getApplication().invokeLater(
        {
          // The editor may close or the project may shut down before this deferred task runs.
          if (project.isDisposed || editor.isDisposed) return@invokeLater
          // Undo-transparent and marked non-undoable so the user's first Undo cannot erase the
          // sample query.
          com.intellij.openapi.command.CommandProcessor.getInstance().runUndoTransparentAction {
            ApplicationManager.getApplication().runWriteAction {
              // Register a non-undoable action for the document before inserting the
              // sample text.
              val docRef = com.intellij.openapi.command.undo.DocumentReferenceManager.getInstance().create(document)
              com.intellij.openapi.command.undo.UndoManager.getInstance(project)
                .nonundoableActionPerformed(docRef, false)
              document.replaceString(0, document.textLength, PLAYGROUND_SQL.text)
            }
          }
          // Committing keeps the PSI in step with the new text before selection and later lesson
          // checks.
          PsiDocumentManager.getInstance(project).commitDocument(document)
          val pos = PLAYGROUND_SQL.getPosition(0)
          val sel = pos.selection
          if (sel != null) editor.selectionModel.setSelection(sel.first, sel.second)
          // Position 0 is the sample's only selection; the caret goes to its start, offset 0 here.
          editor.caretModel.moveToOffset(pos.startOffset)
          wakeRecorder(project)
        },
        ModalityState.nonModal(),
      )
    }
  })
}

/**
 * Fires an empty command on the EDT so that anything waiting for a command to
 * complete gets notified.
 */
private fun wakeRecorder(project: Project) {
  SwingUtilities.invokeLater {
    if (project.isDisposed) return@invokeLater
    // An empty command still fires command-finished events, which is what wakes waiting listeners.
    com.intellij.openapi.command.CommandProcessor.getInstance().executeCommand(project, Runnable { }, null, null)
  }
}
