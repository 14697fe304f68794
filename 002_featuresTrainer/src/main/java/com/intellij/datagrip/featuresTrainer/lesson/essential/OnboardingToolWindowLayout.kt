package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import java.awt.Component
import javax.swing.JSplitPane

/**
 * Tool-window and splitter layout for the tour.
 */
object OnboardingToolWindowLayout {

  /**
   * In pixels; the Database window is only ever widened, never narrowed.
   */
  private const val MIN_DATABASE_EXPLORER_WIDTH = 350

  fun splitRightShowFiles(project: Project, recordOriginalSplitMode: (Boolean) -> Unit) {
    val twm = ToolWindowManager.getInstance(project)
    val files = twm.getToolWindow("Project") ?: return
    // The prior split state is reported before any change so the caller can restore it later.
    recordOriginalSplitMode(files.isSplitMode)
    if (!files.isSplitMode) {
      files.setSplitMode(true, null)
    }
    files.show(null)
    hideBottomToolWindows(project)
  }

  fun hideBottomToolWindows(project: Project) {
    val twm = ToolWindowManager.getInstance(project)
    for (id in twm.toolWindowIds) {
      twm.getToolWindow(id)?.takeIf { it.anchor == ToolWindowAnchor.BOTTOM && it.isVisible }?.hide(null)
    }
  }

  fun hideFilesForRestOfTour(project: Project) {
    val twm = ToolWindowManager.getInstance(project)
    twm.getToolWindow("Project")?.let { files ->
      if (files.isVisible) files.hide(null)
      // Also making it unavailable keeps the stripe button from reopening it during the tour.
      files.setAvailable(false)
    }
  }

  fun ensureLearnFullHeight(project: Project) {
    val learn = ToolWindowManager.getInstance(project).getToolWindow("Learn") ?: return
    if (learn.isSplitMode) {
      learn.setSplitMode(false, null)
    }
    learn.show(null)
  }

  /** Widen the Database tool window to at least [MIN_DATABASE_EXPLORER_WIDTH] pixels. */
  fun ensureDatabaseExplorerWidth(project: Project) {
    val database = ToolWindowManager.getInstance(project).getToolWindow("Database") ?: return
    val current = database.component.width
    // stretchWidth takes a delta, so width 200 gives a stretch of 150; windows that are not
    // ToolWindowEx stay as they are.
    if (current >= MIN_DATABASE_EXPLORER_WIDTH) return
    (database as? ToolWindowEx)?.stretchWidth(MIN_DATABASE_EXPLORER_WIDTH - current)
  }

  /**
   * For every enclosing split pane where the grid's side is collapsed to 40px or less,
   * move the divider to the middle so the result grid is visible.
   */
  fun ensureResultsSplitterVisible(grid: DataGrid) {
    var c: Component? = grid.panel.component

    while (c?.parent != null) {
      val parent = c.parent
      if (parent is JSplitPane) {
        val paneLength = if (parent.orientation == JSplitPane.HORIZONTAL_SPLIT) parent.width else parent.height
        val divider = parent.dividerLocation
        val isBottom = parent.bottomComponent === c
        val isTop = parent.topComponent === c
        // paneLength is the pane's length along its split (its width when the sides stand side by
        // side). gridSide is the size of the grid's side of the pane, -1 when the component is in
        // neither slot; with height 600 and divider 580 the bottom side is 20, so the divider moves
        // to 300.
        val gridSide = when {
          isTop -> divider
          isBottom -> paneLength - divider
          else -> -1
        }
        // Panes of 100 pixels or less are left alone, since halving them would not help.
        if (paneLength > 100 && gridSide in 0..40) {
          parent.setDividerLocation(paneLength / 2)
        }
      }
      // Walks up to the root, so every enclosing split pane along the path is checked.
      c = parent
    }
  }
}
