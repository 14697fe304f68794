// Stand-in for the host IDE: tool windows and their manager.
package com.intellij.openapi.wm

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.openapi.wm.ex.ToolWindowManagerListener.ToolWindowManagerEventType
import com.intellij.ui.content.ContentManager
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * There is no TOP anchor in this stub, unlike IntelliJ's ToolWindowAnchor.
 */
enum class ToolWindowAnchor { LEFT, RIGHT, BOTTOM;

  companion object {
    fun fromText(text: String): ToolWindowAnchor = valueOf(text.uppercase())
  }
}

interface ToolWindowFactory {
  fun createToolWindowContent(project: Project, toolWindow: ToolWindow)
}

/** A tool window as the descriptors declare it: `<toolWindow id anchor factoryClass/>`. */
class ToolWindowEP {
  var id: String = ""
  var anchor: String = "left"
  var factoryClass: String? = null
}

abstract class ToolWindow {
  abstract val id: String
  abstract val project: Project
  abstract val anchor: ToolWindowAnchor
  abstract val isVisible: Boolean
  abstract val isActive: Boolean
  abstract val isSplitMode: Boolean
  abstract val component: JComponent
  abstract val contentManager: ContentManager

  @set:JvmName("updateAvailable")
  var isAvailable: Boolean = true
    set(value) {
      field = value
      availabilityChanged()
    }

  fun setAvailable(available: Boolean) {
    isAvailable = available
  }

  protected abstract fun availabilityChanged()
  abstract fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?)
  abstract fun setSplitMode(split: Boolean, runnable: Runnable?)
  abstract fun show(runnable: Runnable? = null)
  abstract fun hide(runnable: Runnable? = null)
  abstract fun activate(runnable: Runnable?, autoFocusContents: Boolean = true)
}

class ToolWindowImpl(private val manager: ToolWindowManager, override val id: String, anchor: ToolWindowAnchor,
                     private val factoryClass: String?) : ToolWindowEx() {
  override val project get() = manager.project
  override var anchor = anchor
    private set
  override var isVisible = false
    private set
  override val isActive get() = manager.activeId == id && isVisible
  override var isSplitMode = false
    private set
  override fun availabilityChanged() = changed(ToolWindowManagerEventType.SetAvailable)
  override val contentManager = ContentManager()
  override val component: JComponent = JPanel(BorderLayout()).apply {
    add(JLabel(id), BorderLayout.NORTH)
    add(contentManager.component)
    preferredSize = Dimension(300, 300)
    isVisible = false
  }
  private var contentCreated = false

  private fun changed(type: ToolWindowManagerEventType) {
    manager.layout()
    manager.publisher.stateChanged(manager)
    manager.publisher.stateChanged(manager, this, type)
  }

  override fun setAnchor(anchor: ToolWindowAnchor, runnable: Runnable?) {
    this.anchor = anchor
    changed(ToolWindowManagerEventType.SetSideToolAndAnchor)
    runnable?.run()
  }

  override fun setSplitMode(split: Boolean, runnable: Runnable?) {
    isSplitMode = split
    changed(ToolWindowManagerEventType.SetSplitMode)
    runnable?.run()
  }

  override fun show(runnable: Runnable?) {
    if (!contentCreated) {
      contentCreated = true
      factoryClass?.let { (com.intellij.ide.plugins.PluginLoader.instantiate(it) as ToolWindowFactory).createToolWindowContent(project, this) }
    }
    val wasVisible = isVisible
    isVisible = true
    component.isVisible = true
    changed(ToolWindowManagerEventType.ShowToolWindow)
    if (!wasVisible) manager.publisher.toolWindowShown(this)
    runnable?.run()
  }

  override fun hide(runnable: Runnable?) {
    isVisible = false
    component.isVisible = false
    if (manager.activeId == id) manager.activeId = null
    changed(ToolWindowManagerEventType.HideToolWindow)
    runnable?.run()
  }

  override fun activate(runnable: Runnable?, autoFocusContents: Boolean) {
    manager.activeId = id
    show(null)
    if (autoFocusContents) contentManager.selectedContent?.component?.requestFocusInWindow()
    changed(ToolWindowManagerEventType.ActivateToolWindow)
    runnable?.run()
  }

  override fun stretchWidth(value: Int) {
    component.preferredSize = Dimension(component.width + value, component.preferredSize.height)
    changed(ToolWindowManagerEventType.StretchWidth)
  }
}

open class ToolWindowManager(val project: Project) {
  private val windows = LinkedHashMap<String, ToolWindowImpl>()
  internal var activeId: String? = null
  internal val publisher get() = project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC)

  /** Lays the tool windows out in the project frame. */
  internal var layout: () -> Unit = {}

  /**
   * Every declared tool window is registered here, while IntelliJ also asks the factory whether it
   * should be available for the project.
   */
  init {
    for (ep in ExtensionPointName<ToolWindowEP>("com.intellij.toolWindow").extensionList) {
      windows[ep.id] = ToolWindowImpl(this, ep.id, ToolWindowAnchor.fromText(ep.anchor), ep.factoryClass)
    }
  }

  val toolWindowIds: Array<String> get() = windows.keys.toTypedArray()

  val toolWindows: Collection<ToolWindowImpl> get() = windows.values

  fun getToolWindow(id: String?): ToolWindow? = windows[id]

  fun invokeLater(runnable: Runnable) = ApplicationManager.getApplication().invokeLater(runnable)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}
