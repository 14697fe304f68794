// Stand-in for the host IDE's features trainer: the modules of the courses, the unfolded ones with their lessons.
package training.ui.views

import com.intellij.openapi.project.Project
import training.learn.CourseManager
import training.statistic.LessonStartingWay
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

class ModulesPanel(private val project: Project) : JPanel() {
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    updateMainPanel()
  }

  fun updateMainPanel() {
    removeAll()
    val manager = CourseManager.getInstance()
    for (module in manager.modules) {
      add(JLabel(module.name))
      if (module.id != manager.unfoldModuleOnInit?.id) continue
      add(JLabel(module.description))
      module.lessons.forEach { lesson ->
        add(JButton(lesson.name).apply { addActionListener { manager.openLesson(project, lesson, LessonStartingWay.LEARN_TAB) } })
      }
    }
    revalidate()
    repaint()
  }
}
