// Stand-in for the host IDE: the Files (Project) tool window: a toolbar with Attach Directory, and a tree of the project's
// folder and the attached folders.
package com.intellij.ide.projectView

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.Content
import java.awt.BorderLayout
import java.nio.file.Path
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

class ProjectViewPane(project: Project) {
  private val root = DefaultMutableTreeNode(project.name)
  val tree = JTree(DefaultTreeModel(root))

  init {
    attach(VirtualFile(Path.of(project.basePath)))
  }

  fun attach(dir: VirtualFile) {
    fun node(file: VirtualFile): DefaultMutableTreeNode = DefaultMutableTreeNode(file).apply {
      // Folder contents are read once and dot-named entries are hidden in this stub, whereas the
      // IDE's project view follows file system changes.
      if (file.isDirectory) file.children.filter { !it.name.startsWith(".") }.forEach { add(node(it)) }
    }
    root.add(node(dir))
    (tree.model as DefaultTreeModel).reload()
  }
}

class ProjectView(project: Project) {
  val currentProjectViewPane = ProjectViewPane(project)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectView = project.getService(ProjectView::class.java)
  }
}

class ProjectViewToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    val panel = JPanel(BorderLayout())
    panel.add(ActionManager.getInstance().createToolbar(project, "ProjectViewToolbar", "AttachDirectory"), BorderLayout.NORTH)
    panel.add(JScrollPane(ProjectView.getInstance(project).currentProjectViewPane.tree))
    toolWindow.contentManager.addContent(Content(panel, "Files"))
  }
}

class AttachDirectoryAction : AnAction("Attach Directory...", com.intellij.icons.AllIcons.Actions.AddDirectory) {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val chooser = JFileChooser(project.basePath).apply { fileSelectionMode = JFileChooser.DIRECTORIES_ONLY }
    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      ProjectView.getInstance(project).currentProjectViewPane.attach(VirtualFile(chooser.selectedFile.toPath()))
    }
  }
}
