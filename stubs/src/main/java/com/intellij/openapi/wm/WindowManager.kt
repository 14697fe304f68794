// Stand-in for the host IDE: project frames (tool windows by anchor around the editor area, status bar with widgets).
package com.intellij.openapi.wm

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Window
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JToolBar
import javax.swing.WindowConstants
import javax.swing.event.MenuEvent
import javax.swing.event.MenuListener

interface StatusBarWidget {
  fun ID(): String
}

interface CustomStatusBarWidget : StatusBarWidget {
  val component: JComponent
}

interface StatusBarWidgetFactory {
  fun createWidget(project: Project): StatusBarWidget
}

class StatusBar : JPanel(FlowLayout(FlowLayout.RIGHT)) {
  private val widgets = LinkedHashMap<String, StatusBarWidget>()

  fun addWidget(widget: StatusBarWidget) {
    widgets[widget.ID()] = widget
    (widget as? CustomStatusBarWidget)?.let { add(it.component) }
  }

  fun getWidget(id: String): StatusBarWidget? = widgets[id]
}

interface IdeFrame {
  val component: JComponent
  val statusBar: StatusBar?
}

class ProjectFrame(val project: Project) : JFrame(project.name), IdeFrame {
  override val component: JComponent get() = rootPane
  override val statusBar = StatusBar()
  private val sides = ToolWindowAnchor.entries.associateWith { anchor ->
    JPanel().apply { layout = BoxLayout(this, if (anchor == ToolWindowAnchor.BOTTOM) BoxLayout.X_AXIS else BoxLayout.Y_AXIS) }
  }
  private val stripe = JToolBar(JToolBar.VERTICAL).apply { isFloatable = false }

  init {
    defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
    val twm = ToolWindowManager.getInstance(project)
    val center = JPanel(BorderLayout())
    center.add(FileEditorManager.getInstance(project).component)
    center.add(sides.getValue(ToolWindowAnchor.LEFT), BorderLayout.WEST)
    center.add(sides.getValue(ToolWindowAnchor.RIGHT), BorderLayout.EAST)
    center.add(sides.getValue(ToolWindowAnchor.BOTTOM), BorderLayout.SOUTH)
    contentPane.add(center)
    contentPane.add(stripe, BorderLayout.WEST)
    contentPane.add(statusBar, BorderLayout.SOUTH)
    for (factory in ExtensionPointName<StatusBarWidgetFactory>("com.intellij.statusBarWidgetFactory").extensionList) {
      statusBar.addWidget(factory.createWidget(project))
    }
    // Only the HelpMenu group becomes a menu here, one level deep, while IntelliJ builds the whole
    // main menu.
    jMenuBar = JMenuBar().apply {
      val help = ActionManager.getInstance().getAction("HelpMenu") as DefaultActionGroup
      add(JMenu(help.templatePresentation.text).apply {
        val items = help.getChildren(null).associateWith { action ->
          add(JMenuItem(action.templatePresentation.text).apply { addActionListener { ActionManager.getInstance().performAction(action, project, "MainMenu") } })
        }
        addMenuListener(object : MenuListener {
          override fun menuSelected(e: MenuEvent) = items.forEach { (action, item) ->
            val presentation = ActionManager.getInstance().update(action, project, "MainMenu").presentation
            item.isVisible = presentation.isVisible
            item.isEnabled = presentation.isEnabled
          }

          override fun menuDeselected(e: MenuEvent) {}

          override fun menuCanceled(e: MenuEvent) {}
        })
      })
    }
    twm.layout = ::layoutToolWindows
    layoutToolWindows()
    setSize(1280, 800)
    addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) {
        ProjectManager.getInstance().closeProject(project)
        if (Window.getWindows().none { it.isShowing && it !== this@ProjectFrame }) ApplicationManager.getApplication().exit()
      }
    })
  }

  private fun layoutToolWindows() {
    val twm = ToolWindowManager.getInstance(project)
    sides.values.forEach { it.removeAll() }
    stripe.removeAll()
    for (tw in twm.toolWindows.sortedBy { it.isSplitMode }) {
      if (!tw.isAvailable) continue
      stripe.add(JButton(tw.id).apply { addActionListener { if (tw.isVisible) tw.hide() else tw.activate(null) } })
      if (tw.isVisible) sides.getValue(tw.anchor).add(tw.component)
    }
    rootPane.revalidate()
    rootPane.repaint()
  }
}

class WindowManager {
  private val frames = HashMap<Project, ProjectFrame>()

  fun allocateFrame(project: Project): ProjectFrame = frames.getOrPut(project) {
    ProjectFrame(project).also { it.isVisible = true }
  }

  fun releaseFrame(project: Project) {
    frames.remove(project)?.dispose()
  }

  fun getIdeFrame(project: Project?): IdeFrame? = frames[project]

  fun getFrame(project: Project?): JFrame? = frames[project]

  /** Remembers the frame's bounds for the next project frame. */
  fun updateDefaultFrameInfoOnProjectClose(project: Project) {
    val bounds = frames[project]?.bounds ?: return
    PropertiesComponent.getInstance().setValue("frame.bounds", "${bounds.x},${bounds.y},${bounds.width},${bounds.height}")
  }

  companion object {
    private val instance = WindowManager()

    @JvmStatic
    fun getInstance(): WindowManager = instance
  }
}
