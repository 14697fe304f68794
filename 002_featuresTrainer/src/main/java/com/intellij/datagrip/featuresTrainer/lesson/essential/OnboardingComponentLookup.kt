package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.database.datagrid.DataGrid
import com.intellij.database.run.ui.grid.GridMainPanel
import com.intellij.database.view.ui.DataSourceManagerDialog
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.options.newEditor.SettingsDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.WindowManager
import java.awt.Component
import java.awt.Container
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.SwingUtilities

/**
 * Pure UI-component lookups used by the DataGrip onboarding course's detection logic.
 *
 * Every helper here walks the Swing/AWT component tree directly (no PSI, no side effects).
 */
object OnboardingComponentLookup {

  private const val AGGREGATOR_WIDGET_ID = "GridAggregator"

  /** Walk up from [start]'s parent until a component of type [T] is found, or null. */
  inline fun <reified T : Component> findAncestor(start: Component): T? {
    // The search starts at the parent, so [start] itself is never returned even when it is a [T].
    var c: Component? = start.parent
    while (c != null) {
      if (c is T) return c
      c = c.parent
    }
    return null
  }

  /**
   * Two-tier lookup for toolbar [ActionButton]s by action id.
   *
   * 1. First-pass: search the selected editor's component subtree.
   * 2. Fall-back: search the IDE frame's full component tree if the editor subtree
   *    didn't contain the button.
   *
   * Returns the first showing [ActionButton] whose associated AnAction id matches [actionId].
   */
  fun findActionButtonByIdInFrame(project: Project, actionId: String): ActionButton? {
    val editor = FileEditorManager.getInstance(project).selectedEditor?.component
    if (editor != null) {
      // A hit inside the editor wins over any other button with the same id elsewhere in the
      // frame, such as one in another tool window toolbar.
      walkForActionButton(editor, actionId)?.let { return it }
    }
    // With no IDE frame for the project, for example while it is closing, the fallback yields null
    // rather than searching other windows.
    val frame = WindowManager.getInstance().getIdeFrame(project) ?: return null
    val frameComp = frame.component ?: return null
    return walkForActionButton(frameComp, actionId)
  }

  /**
   * Walk the entire component subtree rooted at [root] looking for a showing [ActionButton]
   * whose associated [com.intellij.openapi.actionSystem.AnAction] id equals [actionId].
   */
  fun walkForActionButton(root: Component, actionId: String): ActionButton? = walkForActionButtonIn(actionId, root)

  /**
   * Search for an [ActionButton] whose AnAction id equals [actionId] near [start].
   *
   * Strategy: climb the component's parent chain (each ancestor is a progressively
   * larger subtree of the UI). At each level, perform a full recursive tree walk of
   * the ancestor's subtree. The first match returned is the closest ancestor-level
   * match — because we search each larger tree only after exhausting the smaller
   * trees below it.
   */
  fun findActionButtonByIdNear(start: Component, actionId: String): ActionButton? {
    var current: Component? = start
    while (current != null) {
      // Each pass re-walks the subtree already searched at the level below, so a miss costs time
      // roughly proportional to depth times subtree size; the first hit is still the nearest
      // enclosing match.
      val found = walkForActionButton(current, actionId)
      if (found != null) return found
      // When the climb passes the root of the window the parent becomes null, and the loop ends
      // with null.
      current = current.parent
    }
    return null
  }

  /** Same as [findActionButtonByIdInFrame] but scoped to the playground console. */
  fun findActionButtonByIdInPlaygroundConsole(project: Project, actionId: String): ActionButton? {
    val playground = OnboardingGridMutation.findPlaygroundConsoleEditorComponent(project) ?: return null
    return walkForActionButton(playground, actionId)
  }

  /** True when [component] is a descendant of the playground console editor component. */
  fun isInPlaygroundConsole(component: Component, project: Project): Boolean {
    val playground = OnboardingGridMutation.findPlaygroundConsoleEditorComponent(project) ?: return false
    return SwingUtilities.isDescendingFrom(component, playground)
  }

  /** Walk the subtree rooted at [root] and return the first (showing, unless [showingOnly] is false) [DataGrid], or null. */
  fun findDataGrid(root: Component, showingOnly: Boolean = true): DataGrid? = walkForDataGrid(root, showingOnly)

  /** [findDataGrid] restricted to showing grids — the canonical default walk. */
  fun walkForDataGrid(c: Component): DataGrid? = walkForDataGrid(c, showingOnly = true)

  private fun walkForDataGrid(c: Component, showingOnly: Boolean): DataGrid? {
    if (c is GridMainPanel) {
      // With showingOnly false, a hidden grid panel (e.g. in an inactive tab) is returned;
      // otherwise the walk goes on into its children and siblings.
      val ok = !showingOnly || c.isShowing
      // The walk stops at the first grid panel it accepts in depth-first order, so an outer grid
      // shadows any nested one.
      if (ok) return c.grid
    }
    if (c is Container) {
      for (child in c.components) {
        val result = walkForDataGrid(child, showingOnly)
        if (result != null) return result
      }
    }
    return null
  }

  /** True when the subtree rooted at [c] contains at least one [GridMainPanel]. */
  fun containsGridPanel(c: Component): Boolean {
    // Visibility is not checked here, so a hidden grid panel also makes this true.
    if (c is GridMainPanel) return true
    if (c is Container) {
      for (child in c.components) {
        if (containsGridPanel(child)) return true
      }
    }
    return false
  }

  // -- Grid aggregator (status bar widget) -----------------------------------

  /**
   * Returns the aggregator status-bar widget's component, or null if it isn't currently
   * present/showing.
   */
  fun findAggregatorWidgetComponent(project: Project): JComponent? {
    val frame = WindowManager.getInstance().getIdeFrame(project) ?: return null
    val statusBar = frame.statusBar ?: return null
    val widget = statusBar.getWidget(AGGREGATOR_WIDGET_ID) ?: return null
    // A widget that is present but not a CustomStatusBarWidget counts as absent, since only that
    // type exposes a component.
    val component = (widget as? CustomStatusBarWidget)?.component ?: return null
    // A widget that exists but is not showing (e.g. the status bar is hidden) is reported as null,
    // the same as when it is absent.
    return if (component.isShowing) component else null
  }

  /**
   * Returns true if [component] is hierarchically a descendant of the Database tool window's root
   * component.
   */
  fun isInDatabaseToolWindow(component: Component, project: Project): Boolean {
    // The tool window is looked up by its id "Database"; if it is not registered for this project,
    // the answer is false.
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Database") ?: return false
    val twComponent = toolWindow.component ?: return false
    return SwingUtilities.isDescendingFrom(component, twComponent)
  }

  /**
   * True iff the IDE Settings dialog ([SettingsDialog]) is currently visible, found by
   * walking showing JDialogs and checking the embedded DialogWrapper instance.
   */
  fun isSettingsDialogOpen(): Boolean {
    // Only JDialog windows are checked; the Settings dialog is identified by the DialogWrapper
    // attached to its root pane, not by its title.
    return Window.getWindows().asSequence().filterIsInstance<JDialog>().any { d ->
      if (!d.isShowing) false
      else {
        val root = d.rootPane
        if (root == null) false
        else DialogWrapper.findInstance(root) is SettingsDialog
      }
    }
  }

  /**
   * Find the "Jdbc.OpenConsole.Any" query-file toolbar button in the Database tool window's
   * component subtree.
   */
  fun findQueryFileButtonInDatabaseToolWindow(project: Project): ActionButton? {
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Database") ?: return null
    val component = toolWindow.component ?: return null
    return findQueryFileButton(component)
  }

  /** Find the Database tool window's "query file" icon — see [findQueryFileButtonInDatabaseToolWindow]. */
  private fun findQueryFileButton(c: Component): ActionButton? {
    // Unlike walkForActionButtonIn, this match does not require the button to be showing, so a
    // hidden toolbar button in the tool window still counts.
    if (c is ActionButton && ActionManager.getInstance().getId(c.action) == "Jdbc.OpenConsole.Any") return c
    if (c is Container) {
      for (child in c.components) {
        findQueryFileButton(child)?.let { return it }
      }
    }
    return null
  }

  /**
   * Find the visible "Data Sources" [DataSourceManagerDialog], or null.
   */
  fun findDataSourcesDialog(): JDialog? {
    return Window.getWindows().asSequence().filterIsInstance<JDialog>().firstOrNull { d ->
      if (!d.isShowing) return@firstOrNull false
      // A showing dialog with no root pane cannot carry a DialogWrapper, so it is skipped.
      val root = d.rootPane ?: return@firstOrNull false
      // When several matching dialogs are showing, the first in Window.getWindows() order is
      // returned.
      DialogWrapper.findInstance(root) is DataSourceManagerDialog
    }
  }

  /** Recursive walker for [walkForActionButton] accepting any [Component] root. */
  private fun walkForActionButtonIn(actionId: String, c: Component): ActionButton? {
    if (c is ActionButton) {
      if (ActionManager.getInstance().getId(c.action) == actionId) {
        // A button with the matching id that is not showing is skipped, but its children are still
        // searched and the walk goes on to later siblings.
        if (c.isShowing) return c
      }
    }
    if (c is Container) {
      for (child in c.components) {
        walkForActionButtonIn(actionId, child)?.let { return it }
      }
    }
    return null
  }
}
