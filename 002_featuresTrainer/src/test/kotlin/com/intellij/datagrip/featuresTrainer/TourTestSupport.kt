/*
 * Helpers shared by the tour tests. They open a project on a started StandInHost and run code on
 * the event dispatch thread, handing back its value or exception. They also poll a condition until
 * a timeout and find showing Swing components, toolbar buttons included.
 */
package com.intellij.datagrip.featuresTrainer

import com.intellij.idea.StandInHost
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.nio.file.Files
import javax.swing.SwingUtilities

fun openProject(): Project {
  StandInHost.start()
  return ProjectManager.getInstance().openProject(Files.createTempDirectory("project"))
}

fun <T> onEdt(action: () -> T): T {
  if (SwingUtilities.isEventDispatchThread()) return action()
  var result: Result<T>? = null
  // runCatching keeps any exception inside the Result, so getOrThrow rethrows the original instead
  // of invokeAndWait's wrapper.
  SwingUtilities.invokeAndWait { result = runCatching(action) }
  return result!!.getOrThrow()
}

fun waitFor(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
  val deadline = System.currentTimeMillis() + timeoutMs
  // The condition is checked on the dispatch thread every 50 ms, and check fails naming what was
  // awaited once the 20 s default has passed.
  while (!onEdt(condition)) {
    check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
    Thread.sleep(50)
  }
}

fun <T : Component> showing(cls: Class<T>, accept: (T) -> Boolean = { true }): T? {
  // Depth-first: a component matches only if it is showing, of the class and accepted; otherwise
  // its children are searched in order.
  fun find(c: Component): T? =
    if (c.isShowing && cls.isInstance(c) && accept(cls.cast(c))) cls.cast(c)
    else (c as? Container)?.components?.firstNotNullOfOrNull(::find)
  return Window.getWindows().firstNotNullOfOrNull(::find)
}

/** Clicks the showing toolbar button of [actionId] once it is there. */
fun clickButton(actionId: String) {
  waitFor("button $actionId") { showing(ActionButton::class.java) { ActionManager.getInstance().getId(it.action) == actionId } != null }
  onEdt { showing(ActionButton::class.java) { ActionManager.getInstance().getId(it.action) == actionId }!!.doClick() }
}
