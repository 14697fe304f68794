// Stand-in for the host IDE: actions, groups, events and the action manager.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginLoader
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import java.awt.FlowLayout
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

enum class ActionUpdateThread { BGT, EDT }

class Presentation(var text: String? = null, var icon: Icon? = null) {
  var isEnabled = true
  var isVisible = true

  fun setEnabledAndVisible(value: Boolean) {
    isEnabled = value
    isVisible = value
  }
}

/** [component] is the button or other component that the action was performed from. */
class AnActionEvent(val project: Project?, val place: String, val presentation: Presentation = Presentation(), val component: java.awt.Component? = null)

abstract class AnAction(text: String? = null, icon: Icon? = null) {
  val templatePresentation = Presentation(text, icon)
  private val textOverrides = HashMap<String, String>()

  fun addTextOverride(place: String, text: String) {
    textOverrides[place] = text
  }

  /** The text shown in [place]. */
  fun textIn(place: String): String? = textOverrides[place] ?: templatePresentation.text

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}

/** A host action that the parts only move around; performing it does nothing of its own. */
class HostAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}

/** A registered action whose class is created on first use. */
class ActionStub(val id: String, val className: String, text: String?) : AnAction(text) {
  override fun actionPerformed(e: AnActionEvent) = ActionManager.getInstance().getAction(id)!!.actionPerformed(e)
}

open class DefaultActionGroup(vararg actions: AnAction) : AnAction() {
  private val children = actions.toMutableList()

  val childActionsOrStubs: Array<AnAction> get() = children.toTypedArray()

  fun add(action: AnAction) {
    children += action
  }

  fun addFirst(action: AnAction) = children.add(0, action)

  fun remove(action: AnAction, @Suppress("UNUSED_PARAMETER") id: String?) {
    children -= action
  }

  open fun getChildren(e: AnActionEvent?): Array<AnAction> =
    children.map { if (it is ActionStub) ActionManager.getInstance().getAction(it.id) ?: it else it }.toTypedArray()

  override fun actionPerformed(e: AnActionEvent) {}
}

interface AnActionListener {
  fun afterActionPerformed(action: AnAction, event: AnActionEvent) {}

  companion object {
    @JvmField
    val TOPIC = Topic("actions", AnActionListener::class.java)
  }
}

class ActionManager : ActionRuntimeRegistrar {
  private val actions = LinkedHashMap<String, AnAction>()

  init {
    PluginLoader.load()
    for (element in PluginLoader.actionElements) register(element, null)
  }

  private fun register(element: org.w3c.dom.Element, parent: DefaultActionGroup?) {
    val id = element.getAttribute("id")
    // A reference is found only by its ref attribute here, whereas the platform also accepts the
    // older id attribute.
    val action = when (element.tagName) {
      "action" -> ActionStub(id, element.getAttribute("class").ifEmpty { HostAction::class.java.name }, element.getAttribute("text"))
      "group" -> (element.getAttribute("class").takeIf { it.isNotEmpty() }?.let { PluginLoader.instantiate(it) as DefaultActionGroup }
                  ?: DefaultActionGroup()).also { it.templatePresentation.text = element.getAttribute("text") }
      "reference" -> getActionOrStub(element.getAttribute("ref")) ?: return
      else -> return
    }
    if (element.tagName != "reference") actions[id] = action
    parent?.add(action)
    val children = element.childNodes
    for (i in 0 until children.length) {
      val child = children.item(i) as? org.w3c.dom.Element ?: continue
      // Here add-to-group always appends and ignores its anchor and relative-to-action attributes,
      // unlike the platform.
      if (child.tagName == "add-to-group") (getActionOrStub(child.getAttribute("group-id")) as? DefaultActionGroup)?.add(action)
      else register(child, action as? DefaultActionGroup)
    }
  }

  override fun getActionOrStub(id: String): AnAction? = actions[id]

  fun getAction(id: String): AnAction? {
    val action = actions[id]
    if (action !is ActionStub) return action
    return (PluginLoader.instantiate(action.className) as AnAction).also {
      if (it.templatePresentation.text == null) it.templatePresentation.text = action.templatePresentation.text
      actions[id] = it
    }
  }

  override fun getUnstubbedAction(id: String): AnAction? = getAction(id)

  override fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key
                                                  ?: (action as? ActionStub)?.id

  override fun registerAction(id: String, action: AnAction) {
    // A duplicate id silently replaces the earlier action here, whereas the platform reports the
    // id as already registered.
    actions[id] = action
  }

  override fun unregisterAction(id: String) {
    actions.remove(id)
  }

  override fun replaceAction(id: String, action: AnAction) {
    actions[id] = action
  }

  /** An event for [action] in [place] whose presentation [AnAction.update] has set. */
  fun update(action: AnAction, project: Project?, place: String, component: java.awt.Component? = null): AnActionEvent =
    AnActionEvent(project, place, Presentation(action.templatePresentation.text, action.templatePresentation.icon), component).also(action::update)

  /** Updates and, when enabled, performs [action]; then notifies the action listeners. */
  fun performAction(action: AnAction, project: Project?, place: String, component: java.awt.Component? = null) {
    val event = update(action, project, place, component)
    if (!event.presentation.isEnabled) return
    action.actionPerformed(event)
    val bus = project?.messageBus ?: com.intellij.openapi.application.ApplicationManager.getApplication().messageBus
    // Only the after-event is published here, whereas the platform also fires
    // beforeActionPerformed before performing the action.
    bus.syncPublisher(AnActionListener.TOPIC).afterActionPerformed(action, event)
  }

  /** A toolbar with a button for each action of [ids]. */
  fun createToolbar(project: Project?, place: String, vararg ids: String): JComponent =
    JPanel(FlowLayout(FlowLayout.LEFT, 2, 2)).apply { ids.mapNotNull { getAction(it) }.forEach { add(ActionButton(it, project, place)) } }

  companion object {
    private val INSTANCE by lazy { ActionManager() }

    @JvmStatic
    fun getInstance(): ActionManager = INSTANCE
  }
}
