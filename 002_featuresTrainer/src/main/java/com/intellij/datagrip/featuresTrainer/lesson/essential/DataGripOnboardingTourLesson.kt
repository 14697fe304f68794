/*
 * Runs the DataGrip onboarding tour as a lesson. prepare saves the user's editors, visible tool
 * windows and widths into a TourState, which it keeps in project user data under STATE_KEY, and
 * creates a playground data source. lessonContent then runs task groups for the Database Explorer,
 * the console, the result grid, the Files tool window and the general tool windows. Tasks and
 * helpers share the TourState: the playground data source, the console file recorded by the
 * populator listener, saved UI preferences and the pending highlight timer. onLessonEnd reverses
 * the saved state, removes the playground data source and clears the key, and restores Files only
 * once Learn is hidden.
 */
package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.database.BasicModelRegistry
import com.intellij.database.console.JdbcConsole
import com.intellij.database.console.JdbcConsoleProviderCore
import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.DatabaseDriverClasspathManager
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext
import com.intellij.database.introspection.IntrospectionTasks
import com.intellij.database.introspection.RunIntrospection
import com.intellij.database.view.DatabaseViewService
import com.intellij.datagrip.featuresTrainer.DataGripLessonsBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.impl.ProjectUtil
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.undo.DocumentReferenceManager
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.EnableStripeGroup
import com.intellij.ui.components.JBList
import icons.DatabaseIcons
import javax.swing.JTree
import javax.swing.Timer
import javax.swing.tree.TreePath
import training.dsl.LearningBalloonConfig
import training.dsl.LessonContext
import training.dsl.LessonUtil
import training.dsl.proceedLink
import training.dsl.TaskTestContext
import training.learn.course.KLesson
import training.learn.course.LessonProperties
import training.ui.LearningUiHighlightingManager
import training.util.LessonEndInfo
import com.intellij.database.vfs.DbVFSUtils
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileEditor.FileOpenedSyncListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.content.Content
import training.dsl.LessonSample
import training.dsl.parseLessonSample
import java.lang.ref.WeakReference
import javax.swing.SwingUtilities

/**
 * The lesson id is fixed and its name is localized with the product name. prepare must run before
 * lessonContent, because the tasks read the TourState that prepare creates.
 */
class DataGripOnboardingTourLesson : KLesson("datagrip.onboarding", DataGripLessonsBundle.message("datagrip.onboarding.lesson.name", LessonUtil.productName)) {
  /**
   * The Learn tool window is not shown at start; prepare moves it to the right anchor instead.
   */
  override val properties = LessonProperties(showLearnToolwindowAtStart = false)

  // Always start fresh rather than resume state from a previous session
  override val alwaysRestart: Boolean = true

  /**
   * Automated test runs skip this lesson.
   */
  override val testScriptProperties: TaskTestContext.TestScriptProperties = TaskTestContext.TestScriptProperties(skipTesting = true)

  /**
   * Read on each access rather than cached, so each use goes through UISettings.getInstance().
   */
  private val uiSettings: UISettings get() = UISettings.getInstance()

  /**
   * Creates and stores an empty TourState when none exists, so callers never get null. After
   * onLessonEnd clears the key, the next access starts again from empty fields.
   */
  private val Project.tourState: TourState
    get() = getUserData(STATE_KEY) ?: TourState().also { putUserData(STATE_KEY, it) }

  /**
   * invokeAndWait runs the snapshot and the Learn anchor change on the EDT and blocks until they
   * finish. This guarantees the TourState exists before the playground data source is stored in
   * it.
   */
  override fun prepare(project: Project) {
    ApplicationManager.getApplication().invokeAndWait {
      captureUserEnvironmentBeforeTour(project)
      val learnTw = ToolWindowManager.getInstance(project).getToolWindow("Learn")
      // Re-anchors Learn only when it exists and is not already on the right.
      if (learnTw != null && learnTw.anchor != ToolWindowAnchor.RIGHT) {
        learnTw.setAnchor(ToolWindowAnchor.RIGHT, null)
      }
    }

    val state = project.tourState
    // Must follow the snapshot, because captureUserEnvironmentBeforeTour installs a fresh
    // TourState that would drop any data source stored before it.
    state.playgroundDataSource = H2PlaygroundDataSource.create(
      project,
      DataGripLessonsBundle.message("datagrip.onboarding.datasource.name"),
      DataGripLessonsBundle.message("datagrip.onboarding.downloading.driver"),
    )
  }

  /**
   * Restores the user's settings, editors and tool windows after the tour and removes the playground data source.
   * The Files tool window is restored once the Learn tool window is closed.
   */
  override fun onLessonEnd(project: Project, lessonEndInfo: LessonEndInfo) {
    // Read once up front; the key is cleared at the end of this method, after which the getter
    // would build an empty state.
    val state = project.tourState

    // Stop any pending timers that would write to fields we're about to reset
    state.pendingHighlightTimer?.stop()
    state.pendingHighlightTimer = null

    // All restoration below runs inside one write-intent read action.
    WriteIntentReadAction.run {
      // originalNotebookMode is non-null only after forceNotebookModeOff has run, so the console
      // mode is reset only when the tour recorded it.
      state.originalNotebookMode?.let { original ->
        OnboardingGridMutation.findActivePlaygroundConsole(project)?.setNotebookMode(original, true)
      }
      state.playgroundDataSource?.let { ds ->
        DataSourceStorage.getProjectStorage(project).removeDataSource(ds)
      }

      // Writes back the values saved by checkUiSettings; fireUISettingsChanged then makes the UI
      // apply them.
      uiSettings.hideToolStripes = state.hideToolStripesPreference
      uiSettings.showNewMainToolbar = state.showMainToolbarPreference
      uiSettings.fireUISettingsChanged()

      // Changes the single-stripe setting only when it differs from the saved value.
      if (EnableStripeGroup.isSingleStripeEnabled() != state.singleStripeEnabled) {
        EnableStripeGroup.setSingleStripeEnabled(state.singleStripeEnabled)
      }

      restoreUserEnvironment(project, state)
    }
    // The Files tool window is restored only after the Learn tool window is closed.
    scheduleFilesRestoreOnExitLearning(project, state.originalFilesSplitMode, state.preLessonVisibleToolWindowIds.contains("Project"))
    // The Files restore above was given plain values rather than the state, so clearing the key
    // does not affect it.
    project.putUserData(STATE_KEY, null)
  }

  // Restore the Files tool window now if Learn is hidden, otherwise once Learn gets hidden.
  private fun scheduleFilesRestoreOnExitLearning(
    project: Project,
    originalSplitMode: Boolean?,
    wasVisiblePreTour: Boolean,
  ) {
    val twm = ToolWindowManager.getInstance(project)
    // restore makes Files available again and reapplies the split mode only when one was recorded
    // and it differs from the current mode. It shows Files only if Files was visible before the
    // tour and is hidden now.
    fun restore() {
      // The callback can run long after the lesson ends, by which time the project may be
      // disposed.
      if (project.isDisposed) return
      val filesTw = twm.getToolWindow("Project") ?: return
      filesTw.isAvailable = true
      originalSplitMode?.let { split ->
        if (filesTw.isSplitMode != split) {
          filesTw.setSplitMode(split, null)
        }
      }
      if (wasVisiblePreTour && !filesTw.isVisible) {
        filesTw.show(null)
      }
    }
    val learn = twm.getToolWindow("Learn")
    // With no Learn tool window, or Learn already hidden, there is nothing to wait for, so the
    // restore runs immediately.
    if (learn == null || !learn.isVisible) {
      restore()
      return
    }
    // Runs any closure left by an earlier tour first, which also disconnects that closure's
    // listener, so at most one pending restore is stored at a time.
    applyPendingFilesRestore(project)
    val connection = project.messageBus.connect()
    // Clears the key and disconnects before restoring, so a later applyPendingFilesRestore finds
    // nothing to run and the listener stops firing.
    val applyAndDisconnect: () -> Unit = {
      project.putUserData(PENDING_FILES_RESTORE_KEY, null)
      connection.disconnect()
      restore()
    }
    // Stored so that the capture step of a new tour can apply this restore early, before it takes
    // its snapshot.
    project.putUserData(PENDING_FILES_RESTORE_KEY, applyAndDisconnect)
    connection.subscribe(
      ToolWindowManagerListener.TOPIC,
      object : ToolWindowManagerListener {
        // Fires on any tool window change. A missing Learn yields null rather than false, so this
        // acts only when Learn exists and is hidden.
        override fun stateChanged(toolWindowManager: ToolWindowManager) {
          if (toolWindowManager.getToolWindow("Learn")?.isVisible == false) {
            applyAndDisconnect()
          }
        }
      },
    )
  }

  /**
   * Editors are handled in three passes: close the extra ones, reopen the missing ones, then
   * select the saved tab last so that it ends up active. Tool windows are handled in a later EDT
   * turn.
   */
  private fun restoreUserEnvironment(project: Project, state: TourState) {
    val fem = FileEditorManager.getInstance(project)

    // Close editors opened during the lesson
    val keepFiles = state.preLessonOpenEditors.toSet()
    // Iterates over a copy because closing files changes fem.openFiles.
    for (file in fem.openFiles.toList()) {
      if (file !in keepFiles) {
        fem.closeFile(file)
      }
    }

    // Re-open any editors that were closed during the lesson (skip deleted files)
    for (file in state.preLessonOpenEditors) {
      if (file.isValid && file !in fem.openFiles) {
        fem.openFile(file, false)
      }
    }

    // Select the originally active editor tab (skip if deleted)
    val selectedFile = state.preLessonSelectedEditor
    // openFile with focus true selects the saved tab. selectedFile is null when no editor was
    // selected before the tour.
    if (selectedFile != null && selectedFile.isValid) {
      fem.openFile(selectedFile, true)
    }

    // Restore tool windows on the next EDT tick
    val visibleIds = state.preLessonVisibleToolWindowIds
    ApplicationManager.getApplication().invokeLater {
      val twm = ToolWindowManager.getInstance(project)

      for (id in visibleIds) {
        if (id == "Project") continue // restored when learn tool window closes
        val tw = twm.getToolWindow(id) ?: continue
        if (!tw.isVisible) {
          tw.show(null)
        }
      }

      // Restore saved widths
      restoreToolWindowWidth(twm, "Learn", state.preLessonLearnWidth)
      restoreToolWindowWidth(twm, "Database", state.preLessonDatabaseExplorerWidth)

      // These are tool windows the tour may have shown. Each one is hidden unless its id was among
      // those visible before the tour.
      val openedByLesson = listOf("Database", "Project", "Services", "Bookmarks")
      for (id in openedByLesson) {
        if (id !in visibleIds) {
          twm.getToolWindow(id)?.hide(null)
        }
      }
    }
  }

  /**
   * Nothing happens for a saved width of 0 or less, such as the -1 recorded for a missing tool
   * window, or for a current width of 0. stretchWidth receives the difference: a saved width of
   * 300 with a current width of 250 stretches by +50, and a current width of 360 stretches by -60.
   */
  private fun restoreToolWindowWidth(twm: ToolWindowManager, id: String, originalWidth: Int) {
    if (originalWidth <= 0) return
    val tw = twm.getToolWindow(id) as? ToolWindowEx ?: return
    val current = tw.component.width
    if (current > 0 && current != originalWidth) {
      tw.stretchWidth(originalWidth - current)
    }
  }

  /**
   * Records the console's notebook mode only on the first call, so a later call cannot overwrite
   * the pre-tour value with false; onLessonEnd uses it to restore the mode. When no console is
   * found, nothing is recorded.
   */
  private fun forceNotebookModeOff(project: Project) {
    val console = OnboardingGridMutation.findActivePlaygroundConsole(project) ?: return
    val state = project.tourState
    if (state.originalNotebookMode == null) {
      state.originalNotebookMode = console.isNotebookMode
    }
    if (console.isNotebookMode) {
      console.setNotebookMode(false, true)
    }
  }

  /**
   * Returns false when there is no playground data source or no driver. Otherwise it asks the
   * classpath manager whether the driver's files exist for the artifact context of this data
   * source.
   */
  private fun isPlaygroundDriverReady(project: Project): Boolean {
    val ds = project.tourState.playgroundDataSource ?: return false
    val driver = ds.databaseDriver ?: return false
    val ctx = DatabaseArtifactContext.getInstance(project, ds)
    return DatabaseDriverClasspathManager.getInstance(project).hasDriverFiles(driver, ctx)
  }

  /**
   * Polls action on a Swing timer, which fires on the EDT, until action returns true or the
   * timeout is reached. Starting a new poll stops the previous timer, so each state has at most
   * one poll, and onLessonEnd can stop it. Trace with interval 50 and timeout 1000: the first call
   * comes at 50 ms and each false result adds 50, so action runs at most 21 times. With interval
   * 1000 and timeout 1000, a false result gets exactly one retry.
   */
  private fun scheduleOnEdt(state: TourState, intervalMs: Int, timeoutMs: Int, action: () -> Boolean) {
    state.pendingHighlightTimer?.stop()
    var elapsed = 0
    // lateinit lets the listener refer to the timer it is attached to.
    lateinit var timer: Timer
    timer = Timer(intervalMs) {
      if (action() || elapsed >= timeoutMs) {
        timer.stop()
        state.pendingHighlightTimer = null
      }
      else {
        elapsed += intervalMs
      }
    }
    state.pendingHighlightTimer = timer
    timer.start()
  }

  /**
   * Activates the Files tool window and makes sure its tree has a selected row and the focus.
   * Returns true only when all of that is already the case.
   */
  private fun ensureFilesToolWindowReadyForAttachDirectory(project: Project, toolWindow: ToolWindow): Boolean {
    // Each corrective step returns false, so the caller's poll retries on its next tick after the
    // change has taken effect.
    if (!toolWindow.isVisible || !toolWindow.isActive) {
      ProjectUtil.focusProjectWindow(project, true)
      toolWindow.activate(null, true)
      return false
    }

    val tree = ProjectView.getInstance(project).currentProjectViewPane?.tree ?: return false
    // While the tree is not shown or has no rows, there is nothing to select, so the poll keeps
    // waiting.
    if (!tree.isShowing || tree.rowCount <= 0) return false
    if (tree.selectionCount == 0) {
      // Selects the first row when nothing is selected.
      tree.setSelectionRow(0)
      return false
    }
    if (!tree.hasFocus()) {
      ProjectUtil.focusProjectWindow(project, true)
      IdeFocusManager.getInstance(project).requestFocus(tree, true)
      return false
    }
    return true
  }

  /**
   * The groups run in this order and share the TourState. checkUiSettings comes first so the
   * user's preferences are saved before the tour changes them.
   */
  override val lessonContent: LessonContext.() -> Unit = {
    checkUiSettings()

    prepareRuntimeTask {
      // Hides the standard tool windows, then shows Database, so the explorer is shown after the
      // hide.
      LessonUtil.hideStandardToolwindows(project)
      val dbTw = ToolWindowManager.getInstance(project).getToolWindow("Database")
      dbTw?.show()
    }

    databaseExplorerTasks()
    editorTasks()
    dataEditorTasks()
    fileTasks()
    generalTasks()
    addFinishInformers()
  }

  /**
   * Saves the stripe, main toolbar and single-stripe settings. It forces stripes visible and the
   * main toolbar on only when one of them is off. onLessonEnd writes the saved values back whether
   * or not they were changed.
   */
  private fun LessonContext.checkUiSettings() {
    prepareRuntimeTask {
      val state = project.tourState
      state.hideToolStripesPreference = uiSettings.hideToolStripes
      state.showMainToolbarPreference = uiSettings.showNewMainToolbar
      state.singleStripeEnabled = EnableStripeGroup.isSingleStripeEnabled()
      if (uiSettings.hideToolStripes || !uiSettings.showNewMainToolbar) {
        uiSettings.hideToolStripes = false
        uiSettings.showNewMainToolbar = true
        uiSettings.fireUISettingsChanged()
      }
    }
  }

  private fun LessonContext.databaseExplorerTasks() {
    // The same localized name is used to find the data source's tree row and in the lesson text.
    val playgroundDsName = DataGripLessonsBundle.message("datagrip.onboarding.datasource.name")

    // This pair of tasks recurs below. The first task finds and borders a button, matched by icon
    // or class name; the next task keeps that highlight with setRehighlightPreviousUi while it
    // shows text and waits.
    task {
      triggerAndBorderHighlight().component { btn: ActionButton ->
        btn.action.templatePresentation.icon == AllIcons.General.Add
      }
    }
    task {
      setRehighlightPreviousUi(true)
      text(DataGripLessonsBundle.message("datagrip.onboarding.add.data.source"))
      text(DataGripLessonsBundle.message("datagrip.onboarding.add.data.source.click", icon(AllIcons.General.Add)))
      text(DataGripLessonsBundle.message("datagrip.onboarding.add.data.source.balloon"),
           LearningBalloonConfig(Balloon.Position.atRight, 0))
      // Completes when a list appears whose class name contains DataSourcePopup or PopupList; the
      // same test is reused for later popups.
      triggerUI().component { ui: JBList<*> ->
        ui.javaClass.name.contains("DataSourcePopup") || ui.javaClass.name.contains("PopupList")
      }
    }
    // Esc dismisses the Add Data Source popup
    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.add.data.source.explore", shortcut("Esc")))
      // previous.ui is the popup found by the task above. Once it is closed, or if none was found,
      // the lesson moves on.
      stateCheck { previous.ui?.isShowing != true }
    }
    prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }

    // Focuses the frame and navigates the explorer to the playground node, so the next trigger can
    // find its row.
    prepareRuntimeTask {
      ProjectUtil.focusProjectWindow(project, true)
      selectPlaygroundDataSource(project)
    }
    task {
      // Matches a tree row whose text contains the playground name.
      triggerAndBorderHighlight().treeItem { _: JTree, path: TreePath ->
        path.lastPathComponent.toString().contains(playgroundDsName)
      }
    }
    task {
      setRehighlightPreviousUi(true)
      text(DataGripLessonsBundle.message("datagrip.onboarding.highlight.datasource", playgroundDsName))
      text(DataGripLessonsBundle.message("datagrip.onboarding.highlight.datasource.balloon"),
           LearningBalloonConfig(Balloon.Position.atRight, 0))
      proceedLink()
    }
    prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }

    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.connect"))
      // The driver is downloaded in the background; the deadline keeps the tour from waiting forever.
      val deadline = System.currentTimeMillis() + DRIVER_DOWNLOAD_TIMEOUT_MS
      // Completes either when the driver files exist or when the deadline passes; the next task
      // checks which of the two happened.
      timerCheck(200) { isPlaygroundDriverReady(project) || System.currentTimeMillis() >= deadline }
    }
    task {
      // Reached only after the deadline passed: it requests the driver download again and offers a
      // link to continue. When the driver is ready, this task adds neither text nor a link.
      if (!isPlaygroundDriverReady(project)) {
        val ds = project.tourState.playgroundDataSource
        if (ds != null) {
          H2PlaygroundDataSource.ensureDriverDownloaded(
            project, ds, DataGripLessonsBundle.message("datagrip.onboarding.downloading.driver"))
        }
        // Timed out or still downloading
        text(DataGripLessonsBundle.message("datagrip.onboarding.driver.download.failed"))
        proceedLink()
      }
    }
    prepareRuntimeTask {
      // Start introspection right after the driver is ready so schemas load
      // while the lesson walks through the next steps.
      project.tourState.playgroundDataSource?.let { ds ->
        RunIntrospection.runAsyncIntrospection(project, ds,
          IntrospectionTasks.prepareGeneralTask(ds.uniqueId))
      }
    }
    task {
      // Wait until the model is loaded and the query file button is shown
      timerCheck(200) {
        // Both a basic model and a showing query-file button are required. A missing data source
        // gives a null model, which keeps the check waiting.
        val model = project.tourState.playgroundDataSource?.let { DataSourceFun.getBasicModel(it) }
        val buttonShowing = OnboardingComponentLookup.findQueryFileButtonInDatabaseToolWindow(project)?.isShowing == true
        model != null && buttonShowing
      }
    }

    // Highlight the Data Sources and Drivers button in the DB Explorer toolbar
    task {
      triggerAndBorderHighlight().component { btn: ActionButton ->
        btn.action.templatePresentation.icon == DatabaseIcons.ManageDataSources
      }
    }
    task {
      setRehighlightPreviousUi(true)
      text(DataGripLessonsBundle.message("datagrip.onboarding.select.schemas"))
      text(DataGripLessonsBundle.message("datagrip.onboarding.select.schemas.click",
                                         icon(DatabaseIcons.ManageDataSources)))
      text(DataGripLessonsBundle.message("datagrip.onboarding.select.schemas.balloon"),
           LearningBalloonConfig(Balloon.Position.atRight, 0))
      // Completes as soon as the data sources dialog is found.
      stateCheck { OnboardingComponentLookup.findDataSourcesDialog() != null }
    }
    prepareRuntimeTask {
      LearningUiHighlightingManager.clearHighlights()
      // Align the dialog with the left edge of the IDE frame.
      OnboardingComponentLookup.findDataSourcesDialog()?.let { dialog ->
        val ideFrame = WindowManager.getInstance().getIdeFrame(project)?.component ?: return@let
        // Only x changes, so the dialog keeps its y position. This is skipped when the frame
        // component is not available.
        dialog.setLocation(ideFrame.locationOnScreen.x, dialog.y)
      }
    }

    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.select.schemas.dialog.tabs"))
      text(DataGripLessonsBundle.message("datagrip.onboarding.select.schemas.explore"))
      // Waits for the user to close the dialog.
      stateCheck { OnboardingComponentLookup.findDataSourcesDialog() == null }
    }

    // Expand the Playground data source node in the Database Explorer tree
    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.expand.data.source.node", playgroundDsName))
      proceedLink()
    }
    // Make the Database Explorer wide enough to show the view options button
    prepareRuntimeTask {
      OnboardingToolWindowLayout.ensureDatabaseExplorerWidth(project)
    }
    task {
      // The button is matched by action class names containing ViewOptions or ViewMenu, not by an
      // icon.
      triggerAndBorderHighlight().component { btn: ActionButton ->
        btn.javaClass.name.contains("ActionButton") && (
          btn.action.javaClass.simpleName.contains("ViewOptions") ||
            btn.action.javaClass.simpleName.contains("ViewMenu")
          )
      }
    }
    task {
      setRehighlightPreviousUi(true)
      text(DataGripLessonsBundle.message("datagrip.onboarding.view.options"))
      text(DataGripLessonsBundle.message("datagrip.onboarding.view.options.click",
                                         icon(AllIcons.General.Show),
                                         shortcut("Esc")))
      text(DataGripLessonsBundle.message("datagrip.onboarding.view.options.balloon"),
           LearningBalloonConfig(Balloon.Position.atRight, 0))
      triggerUI().component { ui: JBList<*> ->
        ui.javaClass.name.contains("DataSourcePopup") || ui.javaClass.name.contains("PopupList")
      }
    }
    // Esc dismisses the View Options popup.
    task {
      // Completes once the popup found by the previous task is no longer showing.
      stateCheck { previous.ui?.isShowing != true }
    }
    prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }

    // Highlight the button that opens a query console
    task {
      triggerAndBorderHighlight().component { btn: ActionButton ->
        btn.javaClass.name.contains("ActionButton") &&
          btn.action.javaClass.simpleName.contains("NewQuery")
      }
    }
    // Install before the console is opened so that it gets populated.
    prepareRuntimeTask {
      // The listener's connection is tied to lessonDisposable, so it also ends when the lesson is
      // disposed.
      installPlaygroundConsolePopulator(project, lessonDisposable)
    }
    task {
      setRehighlightPreviousUi(true)
      text(DataGripLessonsBundle.message("datagrip.onboarding.open.console"))
      text(DataGripLessonsBundle.message("datagrip.onboarding.open.console.click",
                                         icon(DatabaseIcons.ConsoleRun),
                                         icon(AllIcons.General.Add)))
      text(DataGripLessonsBundle.message("datagrip.onboarding.open.console.balloon"),
           LearningBalloonConfig(Balloon.Position.atRight, 0))
      triggerUI().component { ui: JBList<*> ->
        ui.javaClass.name.contains("DataSourcePopup") || ui.javaClass.name.contains("PopupList")
      }
    }
    // Wait until the playground console is open in an editor
    task {
      // playgroundConsoleFile is set by the populator's listener. The check also requires the file
      // to be valid and open in an editor.
      stateCheck {
        val file = project.tourState.playgroundConsoleFile
        file != null && file.isValid && file in FileEditorManager.getInstance(project).openFiles
      }
    }
    prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }

    // Disable notebook mode before the Execute button is highlighted.
    prepareRuntimeTask {
      forceNotebookModeOff(project)
    }
    task {
      // Matches by presentation text containing Execute, ignoring case, or by an action class name
      // containing Execute.
      triggerAndBorderHighlight().component { btn: ActionButton ->
        btn.javaClass.name.contains("ActionButton") &&
          (btn.action.templatePresentation.text?.contains("Execute", ignoreCase = true) == true ||
            btn.action.javaClass.simpleName.contains("Execute"))
      }
    }
    task {
      setRehighlightPreviousUi(true)
      text(DataGripLessonsBundle.message("datagrip.onboarding.execute.query", icon(AllIcons.Actions.Execute)))
      text(DataGripLessonsBundle.message("datagrip.onboarding.execute.query.balloon"),
           LearningBalloonConfig(Balloon.Position.above, 0))
      // Completes when the Console.Jdbc.Execute action is performed.
      trigger("Console.Jdbc.Execute")
    }
    prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }
  }

  private fun LessonContext.editorTasks() {
    // Highlights the notebook-mode toggle in the playground console if it is found, shows the
    // inline-results text, and clears the highlight once the user follows the link.
    fun consoleToggleNotebookModeStep() {
      prepareRuntimeTask {
        OnboardingComponentLookup.findActionButtonByIdInPlaygroundConsole(project, "Console.Toggle.Notebook.Mode")?.let {
          LearningUiHighlightingManager.highlightComponent(it)
        }
      }
      task {
        text(DataGripLessonsBundle.message("datagrip.onboarding.inline.results") + " " +
             DataGripLessonsBundle.message("datagrip.onboarding.inline.results.description", icon(DatabaseIcons.EditorOutput)))
        proceedLink()
      }
      prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }
    }

    // Borders an action button whose class name contains Settings, Options or Behaviour, then
    // waits for the settings dialog to open and afterwards to close.
    fun queryExecutionSettingsSteps() {
      task {
        triggerAndBorderHighlight().component { btn: ActionButton ->
          btn.javaClass.name.contains("ActionButton") && (
            btn.action.javaClass.simpleName.contains("Settings") ||
              btn.action.javaClass.simpleName.contains("Options") ||
              btn.action.javaClass.simpleName.contains("Behaviour")
            )
        }
      }
      task {
        setRehighlightPreviousUi(true)
        text(DataGripLessonsBundle.message("datagrip.onboarding.execution.settings") + " " +
             DataGripLessonsBundle.message("datagrip.onboarding.execution.settings.description"))
        text(DataGripLessonsBundle.message("datagrip.onboarding.execution.settings.balloon"),
             LearningBalloonConfig(Balloon.Position.above, 0))
        stateCheck { OnboardingComponentLookup.isSettingsDialogOpen() }
      }
      prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }
      task {
        text(DataGripLessonsBundle.message("datagrip.onboarding.execution.settings.close"))
        stateCheck { !OnboardingComponentLookup.isSettingsDialogOpen() }
      }
    }

    // Focus goes to the editor before the notebook toggle step starts.
    prepareRuntimeTask { requestEditorFocus() }
    consoleToggleNotebookModeStep()
    queryExecutionSettingsSteps()
  }

  private fun LessonContext.dataEditorTasks() {
    // Highlight the record view button to let the user know they can
    // view/modify the data in it
    prepareRuntimeTask {
      // The panel is highlighted first, then the highlight moves to the record-view button. There
      // is a single call after one second, and it returns true either way, so it is never retried.
      // If the button is not showing at that moment, the panel stays highlighted.
      OnboardingGridMutation.activateResultContent(project) { grid ->
        val panel = grid.panel.component
        LearningUiHighlightingManager.highlightComponent(panel)

        // Result content subcomponents load asynchronously into toolbars.
        OnboardingComponentLookup.findActionButtonByIdNear(
          panel, "Console.TableResult.ToggleRecordView"
        )?.let { recordBtn ->
          scheduleOnEdt(project.tourState, 1000, 1000) {
            if (recordBtn.isShowing) {
              LearningUiHighlightingManager.clearHighlights()
              LearningUiHighlightingManager.highlightComponent(recordBtn)
            }
            true
          }
        }
      }
    }
    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.record.view"))
      proceedLink()
    }

    prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }

    // Highlight the data extractor button
    prepareRuntimeTask {
      // Highlights the extractor button near the result panel when it is found.
      OnboardingGridMutation.activateResultContent(project) { grid ->
        val panel = grid.panel.component
        OnboardingComponentLookup.findActionButtonByIdNear(
          panel, "Console.TableResult.ChooseExtractor"
        )?.let { extractorBtn ->
          LearningUiHighlightingManager.highlightComponent(extractorBtn)
        }
      }
    }
    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.extractors.description",
                                         code("INSERT")))
      text(DataGripLessonsBundle.message("datagrip.onboarding.extractors"))
      proceedLink()
    }

    prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }

    // Select a cell to display the aggregates
    prepareRuntimeTask {
      // After selecting a cell, polls every 50 ms for up to 1000 ms for the aggregator widget to
      // be showing with a positive width, then highlights it.
      OnboardingGridMutation.activateResultContent(project) { grid ->
        OnboardingGridMutation.selectAliceCell(grid)
        val state = project.tourState
        scheduleOnEdt(state, 50, 1000) {
          val widget = OnboardingComponentLookup.findAggregatorWidgetComponent(project)
          if (widget != null && widget.isShowing && widget.width > 0) {
            LearningUiHighlightingManager.highlightComponent(widget)
            return@scheduleOnEdt true
          }
          false
        }
      }
    }
    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.aggregates.description"))
      text(DataGripLessonsBundle.message("datagrip.onboarding.aggregates"))
      proceedLink()
    }

    prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }

    // Change a cell value, then highlight the Submit button
    prepareRuntimeTask {
      val state = project.tourState
      // The callback receives the grid after the cell change. A missing Submit button returns
      // false, so the poll keeps looking until its one-second timeout.
      OnboardingGridMutation.changeNonPkCellForSubmitDemo(project) { grid ->
        // submit button lives in the result content toolbar; poll for it
        scheduleOnEdt(state, 50, 1000) {
          val submitBtn = OnboardingComponentLookup.findActionButtonByIdNear(
            grid.panel.component, "Console.TableResult.Submit"
          ) ?: return@scheduleOnEdt false
          LearningUiHighlightingManager.highlightComponent(submitBtn)
          true
        }
      }
    }
    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.submit.changes", icon(DatabaseIcons.SubmitDB)))
      text(DataGripLessonsBundle.message("datagrip.onboarding.submit.changes.description", icon(DatabaseIcons.SubmitDB)))
      proceedLink()
    }

    prepareRuntimeTask { LearningUiHighlightingManager.clearHighlights() }
  }

  private fun LessonContext.fileTasks() {
    // Show the Files tool window and highlight the Attach Directory button.
    prepareRuntimeTask {
      val state = project.tourState
      // Keeps only the first split mode reported, so later calls cannot overwrite the pre-tour
      // value used by the Files restore.
      OnboardingToolWindowLayout.splitRightShowFiles(project) { showFilesSplit ->
        if (state.originalFilesSplitMode == null) {
          state.originalFilesSplitMode = showFilesSplit
        }
      }
      // Polls every 50 ms for up to 3000 ms, which is at most 61 calls. The tool window must first
      // be ready, and then the Attach Directory button must have a non-zero size before it is
      // highlighted.
      scheduleOnEdt(state, 50, 3000) {
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Project")
                         ?: return@scheduleOnEdt false
        if (!ensureFilesToolWindowReadyForAttachDirectory(project, toolWindow)) {
          return@scheduleOnEdt false
        }
        val btn = OnboardingComponentLookup.findActionButtonByIdInFrame(project, "AttachDirectory") ?: return@scheduleOnEdt false
        if (btn.width > 0 && btn.height > 0) {
          LearningUiHighlightingManager.highlightComponent(btn)
          true
        }
        else {
          false
        }
      }
    }
    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.attach.directory", icon(AllIcons.Actions.AddDirectory)))
      text(DataGripLessonsBundle.message("datagrip.onboarding.attach.directory.description"))
      proceedLink()
    }
  }

  private fun LessonContext.generalTasks() {
    // Hide the Files tool window and show the Services and Bookmarks tool windows
    prepareRuntimeTask {
      // Files stays hidden for the rest of the tour; onLessonEnd brings it back through
      // scheduleFilesRestoreOnExitLearning.
      OnboardingToolWindowLayout.hideFilesForRestOfTour(project)
      OnboardingToolWindowLayout.ensureLearnFullHeight(project)
      val twm = ToolWindowManager.getInstance(project)
      // Services and Bookmarks are shown here and hidden again at the end unless they were visible
      // before the tour.
      for (name in listOf("Services", "Bookmarks")) {
        twm.getToolWindow(name)?.show(null)
      }
    }
    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.tool.windows"))
      proceedLink()
    }
    task {
      text(DataGripLessonsBundle.message("datagrip.onboarding.search.everywhere.description"))
      text(DataGripLessonsBundle.message("datagrip.onboarding.search.everywhere", shortcut("Shift")))
      proceedLink()
    }
  }

  private fun LessonContext.addFinishInformers() {
    // Final text with no check after it, so it closes the lesson content.
    text(DataGripLessonsBundle.message("datagrip.onboarding.congratulations", icon(AllIcons.General.Add)))
  }

  /**
   * Does nothing when there is no playground data source; the navigation is also skipped when the
   * view service is missing.
   */
  private fun selectPlaygroundDataSource(project: Project) {
    val ds = project.tourState.playgroundDataSource ?: return
    val node = BasicModelRegistry.instance().getDataSourceNode(ds)
    project.getService(DatabaseViewService::class.java)?.navigateToNode(node)
  }
}

/**
 * 60 000 ms, so the tour waits up to 60 seconds for the driver.
 */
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
 * The select tags mark the whole query as the selection; the populator applies that selection and
 * puts the caret at its start offset.
 */
private val PLAYGROUND_SQL: LessonSample = parseLessonSample("<select>SELECT *\nFROM users\nWHERE id > 0\nORDER BY name;</select>")

/**
 * Returns null when no tour state exists or when no playground console has been recorded yet.
 */
internal fun playgroundConsoleFileOf(project: Project): VirtualFile? = project.getUserData(STATE_KEY)?.playgroundConsoleFile

/**
 * Returns the cached playground Results `Content` if still alive, else null.
 */
internal fun playgroundResultContentOf(project: Project): Content? = project.getUserData(STATE_KEY)?.playgroundResultContent?.get()

/**
 * Caches a Results [Content] for later lookups.
 */
internal fun pinPlaygroundResultContent(project: Project, content: Content) {
  // Does nothing without tour state. The WeakReference keeps this cache from holding the content
  // alive, and the identity check skips storing the same content again.
  val state = project.getUserData(STATE_KEY) ?: return
  if (state.playgroundResultContent?.get() === content) return
  state.playgroundResultContent = WeakReference(content)
}

/**
 * Builds a new TourState and replaces any stored one, which drops values from an earlier run.
 * prepare calls this on the EDT.
 */
internal fun captureUserEnvironmentBeforeTour(project: Project) {
  // Re-apply any pending restores from a previous session BEFORE we snapshot, so the
  // snapshot reflects the user's environment rather than leftovers of an earlier tour.
  applyPendingFilesRestore(project)

  val state = TourState()
  FileEditorManager.getInstance(project).let { fem ->
    state.preLessonOpenEditors = fem.openFiles.toList()
    state.preLessonSelectedEditor = fem.selectedEditor?.file
  }
  val twm = ToolWindowManager.getInstance(project)
  // Keeps the ids of tool windows that are visible right now; ids with no tool window are dropped.
  state.preLessonVisibleToolWindowIds = twm.toolWindowIds.asSequence()
    .mapNotNull { twm.getToolWindow(it)?.takeIf { tw -> tw.isVisible }?.id }
    .toSet()
  // -1 marks a missing tool window, and restoreToolWindowWidth skips any value of 0 or less.
  state.preLessonLearnWidth = twm.getToolWindow("Learn")?.component?.width ?: -1
  state.preLessonDatabaseExplorerWidth = twm.getToolWindow("Database")?.component?.width ?: -1
  project.putUserData(STATE_KEY, state)
}

/**
 * Runs the pending file restore left by a previous tour session, if there is one.
 */
internal fun applyPendingFilesRestore(project: Project) {
  // The stored closure clears the key itself, so calling this a second time does nothing.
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
  // Returns without subscribing when there is no state or no playground data source.
  val state = project.getUserData(STATE_KEY) ?: return
  val targetDs = state.playgroundDataSource ?: return
  val connection = project.messageBus.connect(lessonDisposable)
  connection.subscribe(FileOpenedSyncListener.TOPIC, object : FileOpenedSyncListener {
    override fun fileOpenedSync(source: FileEditorManager, file: VirtualFile, editorsWithProviders: List<FileEditorWithProvider>) {
      // Files that are not console files are ignored.
      if (!DbVFSUtils.isConsoleFile(file)) return
      // The console belongs to the playground if its parent folder is named after the
      // playground data source, or otherwise if its console model is bound to it.
      val isPlaygroundByParent = file.parent?.name == targetDs.uniqueId
      // run looks up the console only when the parent folder name does not match.
      val isPlayground = isPlaygroundByParent || run {
        val c = JdbcConsoleProviderCore.getConsole(project, file)
        c is JdbcConsole && c.dataSource === targetDs
      }
      if (!isPlayground) return
      // Once a console file has been recorded, later matches are ignored.
      if (state.playgroundConsoleFile != null) return  // only first console

      state.playgroundConsoleFile = file

      // The document is replaced later via invokeLater so it doesn't interfere with
      // the file-open in progress.
      connection.disconnect()
      // Uses the first text editor among the editors that were opened.
      val textEditor = editorsWithProviders.asSequence().map { it.fileEditor }.filterIsInstance<TextEditor>().firstOrNull()
      if (textEditor == null) {
        // Nothing to populate; still wake the recorder via a no-op command.
        wakeRecorder(project)
        return
      }
      val editor = textEditor.editor
      val document = editor.document
      // With nonModal the block does not run while a modal dialog is open. The project and the
      // editor are checked again because either may be disposed by then.
      ApplicationManager.getApplication().invokeLater(
        {
          if (project.isDisposed || editor.isDisposed) return@invokeLater
          // The document change needs a write action and runs inside an undo-transparent action.
          CommandProcessor.getInstance().runUndoTransparentAction {
            ApplicationManager.getApplication().runWriteAction {
              // Register a non-undoable action for the document before inserting the
              // sample text.
              val docRef = DocumentReferenceManager.getInstance().create(document)
              UndoManager.getInstance(project)
                .nonundoableActionPerformed(docRef, false)
              // Replaces the whole text, from offset 0 to its length, with the sample query.
              document.replaceString(0, document.textLength, PLAYGROUND_SQL.text)
            }
          }
          // Commits the document so the PSI matches the new text before the selection and caret
          // are set.
          PsiDocumentManager.getInstance(project).commitDocument(document)
          val pos = PLAYGROUND_SQL.getPosition(0)
          val sel = pos.selection
          // The selection comes from the select tags; without one, only the caret moves.
          if (sel != null) editor.selectionModel.setSelection(sel.first, sel.second)
          editor.caretModel.moveToOffset(pos.startOffset)
          // Reached on both paths of the listener, so the recorder is woken whether or not the
          // document was filled.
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
  // SwingUtilities.invokeLater queues the empty command for a later EDT turn, and the command is
  // skipped if the project is disposed by then.
  SwingUtilities.invokeLater {
    if (project.isDisposed) return@invokeLater
    CommandProcessor.getInstance().executeCommand(project, Runnable { }, null, null)
  }
}
