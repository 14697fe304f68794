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
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.BorderFactory
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextPane
import javax.swing.border.Border
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

/** Shows the lesson's messages, one paragraph each, with the icons that [iconText] stands for; follows the newest one. */
class LessonMessagePane : JTextPane() {
  init {
    isEditable = false
    // The pane grows with each paragraph and re-wraps when its tool window is resized: its end stays in view.
    addComponentListener(object : ComponentAdapter() {
      override fun componentResized(e: ComponentEvent) {
        modelToView2D(document.length)?.let { scrollRectToVisible(it.bounds) }
      }
    })
  }

  fun addParagraph(text: String) {
    if (document.length > 0) document.insertString(document.length, "\n", null)
    var from = 0
    for (match in ICON.findAll(text)) {
      document.insertString(document.length, text.substring(from, match.range.first), null)
      document.insertString(document.length, " ", SimpleAttributeSet().also { StyleConstants.setIcon(it, icons[match.groupValues[1].toInt()]) })
      from = match.range.last + 1
    }
    document.insertString(document.length, text.substring(from), null)
  }

  companion object {
    private val ICON = Regex("<icon:(\\d+)>")
    private val icons = mutableListOf<Icon>()

    /** The text that stands for [icon] in a paragraph. */
    fun iconText(icon: Icon): String = "<icon:${icons.indexOf(icon).takeIf { it >= 0 } ?: icons.size.also { icons += icon }}>"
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
