/*
 * Drives the whole onboarding tour the way a user would. It starts the tour action, clicks toolbar
 * buttons, answers popups with keys, closes dialogs and presses Next, each time waiting for the
 * lesson text that should come next. Local helpers wrap waitFor, onEdt, showing and clickButton
 * from TourTestSupport. At the end it checks that no placeholder is left unfilled and that the
 * Playground source is gone. It also checks that the stripe setting is unchanged and that the
 * Project window comes back once Learn is hidden.
 */
package com.intellij.datagrip.featuresTrainer

import com.intellij.database.console.JdbcConsoleProviderCore
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.run.ui.grid.GridMainPanel
import com.intellij.database.view.DataSourcePopupList
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import training.learn.CourseManager
import training.ui.LearnPanel
import java.awt.event.KeyEvent
import javax.swing.JDialog
import javax.swing.JSplitPane

class OnboardingTourTest {
  @Test
  fun `the tour runs from its action to its end`() {
    val project = openProject()
    val twm = ToolWindowManager.getInstance(project)
    val panel = LearnPanel.getInstance(project)
    // Stripes are hidden and the Project window shown first, so that the end of the test can check
    // the tour leaves this state as it found it.
    onEdt { UISettings.getInstance().hideToolStripes = true; twm.getToolWindow("Project")!!.show(null) }

    fun message(key: String, vararg params: Any) = DataGripLessonsBundle.message("datagrip.onboarding.$key", *params)
    fun waitMessage(key: String, vararg params: Any) = waitFor(key) { message(key, *params) in panel.messagePane.text }
    // Waits for the message and then for the Next button to be on screen; a click made any earlier
    // would find no button.
    fun next(key: String, vararg params: Any) {
      waitMessage(key, *params)
      waitFor("Next") { panel.nextButton.isShowing }
      onEdt { panel.nextButton.doClick() }
    }
    val run = { CourseManager.getInstance().runs.getValue(project) }
    fun popup() = showing(DataSourcePopupList::class.java)
    fun choose(key: Int) {
      // The key is sent only once the run has recorded this very popup as its previous UI, so the
      // keystroke reaches the popup the lesson is watching.
      waitFor("popup found by the tour") { popup() != null && run().previous.ui === popup() }
      onEdt { popup()!!.let { it.dispatchEvent(KeyEvent(it, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)) } }
    }
    fun closeDialog() = onEdt { showing(JDialog::class.java)!!.let { DialogWrapper.findInstance(it.rootPane)!!.close() } }

    onEdt { ActionManager.getInstance().performAction(ActionManager.getInstance().getAction("DataGrip.StartOnboardingTour")!!, project, "HelpMenu") }
    assertEquals(ToolWindowAnchor.RIGHT, twm.getToolWindow("Learn")!!.anchor)

    clickButton("DatabaseView.AddActionGroupPopup")
    choose(KeyEvent.VK_ESCAPE)
    next("highlight.datasource", "Playground")
    waitMessage("select.schemas")
    clickButton("DatabaseView.PropertiesAction")
    waitMessage("select.schemas.dialog.tabs")
    closeDialog()
    next("expand.data.source.node", "Playground")
    waitMessage("view.options")
    clickButton("DatabaseViewOptions")
    choose(KeyEvent.VK_ESCAPE)
    waitMessage("open.console")
    clickButton("Jdbc.OpenConsole.Any")
    // Playground is selected in the popup before Enter, so the console opens for it whatever order
    // the list has.
    onEdt { popup()!!.setSelectedValue(DataSourceStorage.getProjectStorage(project).dataSources.single { it.name == "Playground" }, false) }
    choose(KeyEvent.VK_ENTER)

    val fem = FileEditorManager.getInstance(project)
    val console = { onEdt { fem.openFiles.firstNotNullOf { JdbcConsoleProviderCore.getConsole(project, it) } } }
    val sql = "SELECT *\nFROM users\nWHERE id > 0\nORDER BY name;"
    // The tour fills the console asynchronously. Once the text matches, it must be fully selected
    // with the caret at 0, and the insertion must leave no undo step.
    waitFor("console filled") { console().editor.editor.document.text == sql }
    onEdt {
      val editor = console().editor.editor
      assertEquals(sql, editor.selectionModel.selectedText)
      assertEquals(0, editor.caretModel.offset)
      assertFalse(UndoManager.getInstance(project).isUndoAvailable(editor.document))
    }
    val first = console()
    // A second console is opened for the same source. After a short pause, the selected new editor
    // must still be empty, which shows the tour filled only its own console. Then the first
    // console is brought back.
    onEdt { JdbcConsoleProviderCore.openConsole(project, first.dataSource) }
    waitFor("second console") { fem.openFiles.size == 2 }
    Thread.sleep(300)
    assertEquals("", onEdt { (fem.selectedEditor as TextEditor).editor.document.text })
    onEdt { fem.openFile(first.virtualFile, true) }

    waitMessage("execute.query", " ")
    clickButton("Console.Jdbc.Execute")
    val split = onEdt { twm.getToolWindow("Services")!!.contentManager.selectedContent!!.component as JSplitPane }
    // The divider is pushed near the bottom so that the record view step can be seen moving it
    // back to half the split's height.
    onEdt { split.dividerLocation = split.height - 10 }
    next("inline.results")
    waitMessage("execution.settings")
    clickButton("QueryExecution.Settings")
    waitMessage("execution.settings.close")
    closeDialog()

    next("record.view")
    assertEquals(split.height / 2, split.dividerLocation)
    next("extractors")
    val grid = onEdt { (split.bottomComponent as GridMainPanel).grid }
    next("aggregates")
    // (0, 1) is the first row and second column, which the aggregates step must leave selected.
    assertEquals(0 to 1, onEdt { grid.resultView.selectedRow to grid.resultView.selectedColumn })
    next("submit.changes", " ")
    // Pending edits are keyed by (row, column); exactly one must exist, in the first row's second
    // cell.
    assertEquals(mapOf((0 to 1) to "Alice-CHANGED"), grid.pending)
    next("attach.directory", " ")
    next("tool.windows")
    next("search.everywhere", "[Shift]")
    waitFor("lesson end") { run().finished }

    // A leftover brace would mean some message pattern kept an unfilled placeholder.
    assertFalse("{" in panel.messagePane.text)
    assertTrue(DataSourceStorage.getProjectStorage(project).dataSources.none { it.name == "Playground" })
    assertTrue(UISettings.getInstance().hideToolStripes)
    val files = twm.getToolWindow("Project")!!
    assertFalse(files.isAvailable)
    onEdt { twm.getToolWindow("Learn")!!.hide(null) }
    assertTrue(files.isAvailable && files.isVisible)
  }
}
