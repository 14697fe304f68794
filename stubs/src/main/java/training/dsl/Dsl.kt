// Stand-in for the host IDE's features trainer: the lesson language and a small engine that runs a lesson's tasks in
// order on the EDT. A task ends when all its checks hold: state and timer checks (polled), action triggers, UI triggers
// (found among showing components) and the "Next" link.
package training.dsl

import com.intellij.openapi.Disposable
import com.intellij.openapi.Disposer
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindowManager
import training.learn.course.KLesson
import training.ui.LearnPanel
import training.ui.LearningUiHighlightingManager
import training.ui.LessonMessagePane
import training.util.LessonEndInfo
import java.awt.Component
import java.awt.Container
import java.awt.Window
import javax.swing.Icon
import javax.swing.JTree
import javax.swing.Timer
import javax.swing.tree.TreePath

class LearningBalloonConfig(val side: Balloon.Position, val width: Int)

class PreviousTaskInfo(val ui: Component?)

class TaskTestContext {
  class TestScriptProperties(val duration: Int = 15, val skipTesting: Boolean = false)
}

object LessonUtil {
  val productName: String get() = Registry.stringValue("product.name")

  fun hideStandardToolwindows(project: Project) {
    val manager = ToolWindowManager.getInstance(project)
    manager.toolWindowIds.filter { it != "Learn" }.forEach { id -> manager.getToolWindow(id)?.takeIf { it.isVisible }?.hide(null) }
  }
}

class LessonSamplePosition(val startOffset: Int, val selection: Pair<Int, Int>?)

class LessonSample(val text: String, private val positions: Map<Int, LessonSamplePosition>) {
  fun getPosition(id: Int): LessonSamplePosition = positions.getValue(id)
}

/** Parses a sample with `<caret>` or `<select>...</select>` markers into its text and position 0. */
fun parseLessonSample(marked: String): LessonSample {
  // Only position 0 is made here, so getPosition with any other id throws, while the trainer also
  // reads numbered caret and selection markers into further positions.
  val start = marked.indexOf("<select>")
  if (start >= 0) {
    val text = marked.replace("<select>", "").replace("</select>", "")
    val end = marked.indexOf("</select>") - "<select>".length
    return LessonSample(text, mapOf(0 to LessonSamplePosition(start, start to end)))
  }
  val caret = marked.indexOf("<caret>").coerceAtLeast(0)
  return LessonSample(marked.replace("<caret>", ""), mapOf(0 to LessonSamplePosition(caret, null)))
}

/** One run of a lesson in a project. */
class LessonRun(val project: Project, val lesson: KLesson) {
  val disposable = Disposer.newDisposable()
  var previous = PreviousTaskInfo(null)
    internal set
  private val steps = mutableListOf<LessonContext.() -> Unit>()
  private var index = 0
  var finished = false
    private set

  fun start(panel: LearnPanel) {
    ApplicationManager.getApplication().executeOnPooledThread {
      lesson.prepare(project)
      ApplicationManager.getApplication().invokeLater {
        LessonContext(this, panel).apply(lesson.lessonContent)
        next(panel)
      }
    }
  }

  internal fun add(step: LessonContext.() -> Unit) {
    steps += step
  }

  internal fun next(panel: LearnPanel) {
    if (finished) return
    if (index == steps.size) return end(true)
    LessonContext(this, panel, collect = false).apply(steps[index++])
  }

  fun end(passed: Boolean) {
    if (finished) return
    finished = true
    LearningUiHighlightingManager.clearHighlights()
    lesson.onLessonEnd(project, LessonEndInfo(passed, index))
    Disposer.dispose(disposable)
  }
}

/** How lesson texts show icons, shortcuts and code. */
interface LearningDslBase {
  fun icon(icon: Icon): String = LessonMessagePane.iconText(icon)

  fun shortcut(key: String): String = "[$key]"

  fun code(text: String): String = "`$text`"
}

open class TaskRuntimeContext internal constructor(internal val run: LessonRun) {
  val project: Project get() = run.project
  val lessonDisposable: Disposable get() = run.disposable
  val previous: PreviousTaskInfo get() = run.previous

  fun requestEditorFocus() {
    FileEditorManager.getInstance(project).selectedTextEditor?.contentComponent?.requestFocusInWindow()
  }
}

/** While a lesson is built, [task], [prepareRuntimeTask] and [text] add steps; while it runs, each step runs when reached. */
class LessonContext internal constructor(private val run: LessonRun, private val panel: LearnPanel, private val collect: Boolean = true) : LearningDslBase {
  fun task(content: TaskContext.() -> Unit) {
    if (collect) run.add { task(content) } else TaskContext(run, panel).start(content)
  }

  fun prepareRuntimeTask(action: TaskRuntimeContext.() -> Unit) {
    if (collect) run.add { prepareRuntimeTask(action) }
    else {
      TaskRuntimeContext(run).action()
      run.next(panel)
    }
  }

  fun text(text: String) = task { text(text) }
}

class TaskContext internal constructor(run: LessonRun, private val panel: LearnPanel) : TaskRuntimeContext(run), LearningDslBase {
  private val checks = mutableListOf<() -> Boolean>()
  private var foundUi: Component? = null
  private var rehighlightPrevious = false

  /**
   * The balloon argument is ignored here and the text only goes to the message pane, while the
   * trainer also shows the text in a balloon by the task's UI when a config is given.
   */
  fun text(text: String, balloon: LearningBalloonConfig? = null) = panel.addMessage(text)

  fun setRehighlightPreviousUi(value: Boolean) {
    rehighlightPrevious = value
  }

  fun stateCheck(check: TaskRuntimeContext.() -> Boolean) {
    checks += { check() }
  }

  /**
   * delayMillis is ignored here and the check joins the task's 100 ms poll, while the trainer runs
   * the check on its own timer with this delay.
   */
  fun timerCheck(delayMillis: Int, check: TaskRuntimeContext.() -> Boolean) = stateCheck(check)

  fun trigger(actionId: String) {
    var performed = false
    project.messageBus.connect(lessonDisposable).subscribe(AnActionListener.TOPIC, object : AnActionListener {
      override fun afterActionPerformed(action: AnAction, event: AnActionEvent) {
        if (ActionManager.getInstance().getId(action) == actionId) performed = true
      }
    })
    checks += { performed }
  }

  internal fun proceed() {
    var clicked = false
    panel.showNext { clicked = true }
    checks += { clicked }
  }

  fun triggerUI() = HighlightTriggerMethods(this, false)

  fun triggerAndBorderHighlight() = HighlightTriggerMethods(this, true)

  internal fun <T : Component> findUi(cls: Class<T>, highlight: Boolean, accept: (T) -> Boolean) {
    checks += {
      val found = Window.getWindows().filter { it.isShowing }.firstNotNullOfOrNull { find(it, cls, accept) }
      if (found != null) {
        foundUi = found
        if (highlight) LearningUiHighlightingManager.highlightComponent(found)
      }
      found != null
    }
  }

  private fun <T : Component> find(c: Component, cls: Class<T>, accept: (T) -> Boolean): T? {
    if (c.isShowing && cls.isInstance(c) && accept(cls.cast(c))) return cls.cast(c)
    return (c as? Container)?.components?.firstNotNullOfOrNull { find(it, cls, accept) }
  }

  internal fun start(content: TaskContext.() -> Unit) {
    content()
    if (rehighlightPrevious) previous.ui?.let { LearningUiHighlightingManager.highlightComponent(it) }
    val pending = checks.toMutableList()
    val timer = Timer(100, null)
    val poll = {
      pending.removeAll { it() }
      if (pending.isEmpty() && !run.finished) {
        timer.stop()
        panel.hideNext()
        run.previous = PreviousTaskInfo(foundUi)
        run.next(panel)
      }
    }
    timer.addActionListener { if (run.finished) timer.stop() else poll() }
    if (pending.isEmpty()) poll() else timer.start()
  }
}

class HighlightTriggerMethods internal constructor(val task: TaskContext, private val highlight: Boolean) {
  inline fun <reified T : Component> component(noinline accept: TaskRuntimeContext.(T) -> Boolean) = explicitComponentDetection(T::class.java, accept)

  fun <T : Component> explicitComponentDetection(cls: Class<T>, accept: TaskRuntimeContext.(T) -> Boolean) =
    task.findUi(cls, highlight) { task.accept(it) }

  /** Found when a showing tree has a row whose path [accept] takes. */
  fun treeItem(accept: TaskRuntimeContext.(JTree, TreePath) -> Boolean) = task.findUi(JTree::class.java, highlight) { tree ->
    (0 until tree.rowCount).any { task.accept(tree, tree.getPathForRow(it)) }
  }
}

fun TaskContext.proceedLink() = proceed()
