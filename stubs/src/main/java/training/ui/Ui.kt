// Stand-in for the host IDE's features trainer: the Learn tool window (modules panel, lesson message pane, "Next" link)
// and highlights (a border around the component).
package training.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.Content
import training.ui.views.ModulesPanel
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextPane
import javax.swing.border.Border

/** Shows the lesson's messages, one paragraph each. */
class LessonMessagePane : JTextPane() {
  init {
    isEditable = false
  }

  fun addParagraph(text: String) {
    document.insertString(document.length, (if (document.length > 0) "\n" else "") + text, null)
  }
}

class LearnPanel(project: Project) : JPanel(BorderLayout()) {
  val modulesPanel = ModulesPanel(project)
  val messagePane = LessonMessagePane()
  val nextButton = JButton("Next").apply { isVisible = false }
  private var onNext: (() -> Unit)? = null

  init {
    add(modulesPanel, BorderLayout.NORTH)
    add(JScrollPane(messagePane))
    add(nextButton, BorderLayout.SOUTH)
    nextButton.addActionListener { onNext?.invoke() }
  }

  fun addMessage(text: String) = messagePane.addParagraph(text)

  fun clearMessages() {
    messagePane.text = ""
  }

  fun showNext(action: () -> Unit) {
    onNext = action
    nextButton.isVisible = true
  }

  fun hideNext() {
    onNext = null
    nextButton.isVisible = false
  }

  companion object {
    fun getInstance(project: Project): LearnPanel = project.getService(LearnPanel::class.java)
  }
}

class LearnToolWindowFactory : ToolWindowFactory {
  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    toolWindow.contentManager.addContent(Content(LearnPanel.getInstance(project), "Learn"))
  }
}

object LearningUiHighlightingManager {
  private val highlighted = LinkedHashMap<JComponent, Border?>()

  fun highlightComponent(component: Component) {
    val c = component as? JComponent ?: return
    if (c !in highlighted) highlighted[c] = c.border
    c.border = BorderFactory.createLineBorder(Color(0xFF8C00), 2)
  }

  fun clearHighlights() {
    highlighted.forEach { (c, border) -> c.border = border }
    highlighted.clear()
  }
}
