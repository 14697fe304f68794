package com.intellij.datagrip.featuresTrainer

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import java.awt.AWTEvent
import java.awt.Component
import java.awt.Container
import java.awt.Toolkit
import java.util.concurrent.atomic.AtomicBoolean
import training.learn.CourseManager
import training.ui.views.ModulesPanel

/**
 * When the "Learn" tool window is shown, enforces a minimum width on it, unfolds
 * the DataGrip onboarding module and, if enabled, installs the debug copy listener.
 *
 * The tool window's component may not have a width yet when it is shown, so the
 * width check is retried on later event-dispatch turns (up to 10 times) until a
 * positive width of a visible window is known; it is then stretched to the minimum
 * if too narrow.
 */
class DataGripLearnToolWindowResizer : ToolWindowManagerListener {
  override fun toolWindowShown(toolWindow: ToolWindow) {
    if (toolWindow.id != "Learn") return
    val tw = toolWindow as? ToolWindowEx ?: return
    // Deferred to a later EDT turn so the component may already be laid out. enforceMinWidth
    // retries if it is not.
    ApplicationManager.getApplication().invokeLater {
      enforceMinWidth(tw, attempt = 0)
      expandOnboardingModule(tw)
      installDebugCopyListenerOnce()
    }
  }

  /**
   * Marks the DataGrip onboarding module to be unfolded and refreshes the
   * modules panel found inside the tool window.
   */
  private fun expandOnboardingModule(tw: ToolWindowEx) {
    // The course returns no modules when the tour registry key is off. In that case this returns
    // without touching the panel.
    val module = CourseManager.getInstance().modules.firstOrNull { it.id == "DataGrip.Onboarding" } ?: return
    val panel = findModulesPanel(tw.component) ?: return
    // Make sure the module is set to expand on the panel's init.
    CourseManager.getInstance().setUnfoldModuleOnInit(module)
    // Re-render the panel now.
    panel.updateMainPanel()
  }

  private fun findModulesPanel(c: Component): ModulesPanel? {
    if (c is ModulesPanel) return c
    if (c is Container) {
      for (child in c.components) {
        // The search is depth-first and the first ModulesPanel found wins.
        findModulesPanel(child)?.let { return it }
      }
    }
    return null
  }

  private fun installDebugCopyListenerOnce() {
    if (!Registry.`is`(COPY_LESSON_TEXT_REGISTRY_KEY, false)) return
    // The window can be shown many times, but the listener is added only once. With the key off
    // the flag stays false, so a later show can still install the listener.
    if (!copyLessonTextListenerInstalled.compareAndSet(false, true)) return
    Toolkit.getDefaultToolkit().addAWTEventListener(
      CopyLessonTextAwtListener, AWTEvent.MOUSE_EVENT_MASK
    )
  }

  private fun enforceMinWidth(tw: ToolWindowEx, attempt: Int) {
    val currentWidth = tw.component.width
    if (currentWidth >= MIN_LEARN_TOOL_WINDOW_WIDTH) return
    // Attempts 0 through 10 give at most 11 checks. After that the method gives up silently.
    if (currentWidth <= 0 || !tw.isVisible) {
      if (attempt >= 10) return
      ApplicationManager.getApplication().invokeLater { enforceMinWidth(tw, attempt + 1) }
      return
    }
    // For example, a width of 300 is stretched by 150 to reach 450.
    tw.stretchWidth(MIN_LEARN_TOOL_WINDOW_WIDTH - currentWidth)
  }
}

/**
 * Minimum width for the Learn tool window, in pixels.
 */
internal const val MIN_LEARN_TOOL_WINDOW_WIDTH = 450

internal const val COPY_LESSON_TEXT_REGISTRY_KEY = "datagrip.onboarding.copyLessonText"

/**
 * Only ever set to true here, so once added, the listener stays registered.
 */
internal val copyLessonTextListenerInstalled = AtomicBoolean(false)

/**
 * Resolved reflectively; null if `training.ui.LessonMessagePane` cannot be loaded,
 * in which case the copy listener does nothing.
 */
internal val LESSON_MESSAGE_PANE_CLASS: Class<*>? = runCatching {
  // runCatching turns any Throwable from loading into null, not just ClassNotFoundException.
  Class.forName("training.ui.LessonMessagePane")
}.getOrNull()
