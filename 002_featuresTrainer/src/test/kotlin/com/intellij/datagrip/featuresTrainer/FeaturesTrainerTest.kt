/*
 * Tests how the DataGrip onboarding course is wired into the features trainer: the module the
 * course lists, when the start-tour action is visible, how the Learn tool window is set up, and
 * how the H2 playground data source is created and later removed. Each test opens a fresh project
 * with openProject from TourTestSupport. Work on the event dispatch thread goes through onEdt and
 * waitFor. Tests that switch the onboarding key off set it as a system property and clear it in
 * finally, so later tests in the JVM see the default again.
 */
package com.intellij.datagrip.featuresTrainer

import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.datagrip.featuresTrainer.lesson.essential.DataGripOnboardingTourLesson
import com.intellij.datagrip.featuresTrainer.lesson.essential.DataGripPlaygroundCleanupActivity
import com.intellij.database.dataSource.DatabaseDriverClasspathManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import training.learn.CourseManager
import training.ui.LearnPanel
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.event.MouseEvent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

class FeaturesTrainerTest {
  @Test
  fun `course lists the onboarding module unless the registry key is off`() {
    openProject()
    val module = CourseManager.getInstance().modules.single()
    assertEquals("DataGrip.Onboarding", module.id)
    assertEquals(DataGripLessonsBundle.message("datagrip.onboarding.module.name"), module.name)
    assertTrue(module.primaryLanguage is DataGripLangSupport)
    // openProject is called again here, so the anchor is taken for a second freshly opened
    // project, not the first.
    assertEquals(ToolWindowAnchor.RIGHT, module.preferredLearnWindowAnchor(openProject()))
    assertEquals(listOf("datagrip.onboarding"), module.lessons.map { it.id })
    System.setProperty(DataGripLearningCourse.ONBOARDING_TOUR_REGISTRY_KEY, "false")
    try {
      assertTrue(CourseManager.getInstance().modules.isEmpty())
    }
    finally {
      System.clearProperty(DataGripLearningCourse.ONBOARDING_TOUR_REGISTRY_KEY)
    }
  }

  @Test
  fun `start tour action is offered only with a project and the key on`() {
    val project = openProject()
    val action = ActionManager.getInstance().getAction("DataGrip.StartOnboardingTour")!!
    // Builds an event for the HelpMenu place, lets the action update it and reports whether the
    // presentation is visible; passing null models having no open project.
    fun available(project: com.intellij.openapi.project.Project?) = AnActionEvent(project, "HelpMenu").also { action.update(it) }.presentation.isVisible
    assertFalse(available(null))
    assertTrue(available(project))
    System.setProperty(DataGripLearningCourse.ONBOARDING_TOUR_REGISTRY_KEY, "false")
    try {
      assertFalse(available(project))
    }
    finally {
      System.clearProperty(DataGripLearningCourse.ONBOARDING_TOUR_REGISTRY_KEY)
    }
  }

  @Test
  fun `learn window is widened, the module unfolded and the copy listener installed once`() {
    // The copy-lesson-text key is set before the project opens, so it is already on when the Learn
    // window is first shown.
    System.setProperty(COPY_LESSON_TEXT_REGISTRY_KEY, "true")
    val project = openProject()
    val learn = onEdt { ToolWindowManager.getInstance(project).getToolWindow("Learn")!!.also { it.show(null) } }
    // waitFor polls for this because the window may not have its new width yet when show returns.
    waitFor("Learn at 450") { learn.component.width == MIN_LEARN_TOOL_WINDOW_WIDTH }
    assertEquals("DataGrip.Onboarding", CourseManager.getInstance().unfoldModuleOnInit?.id)
    // The window is hidden and shown a second time, so the listener count below proves the copy
    // listener is added once and not on every show.
    onEdt {
      learn.hide(null)
      learn.show(null)
    }
    // A condition that is true at once still costs one onEdt round trip, so events queued by the
    // hide and show are handled before the count is taken.
    waitFor("events handled") { true }
    // Toolkit returns listeners registered with a mask wrapped in AWTEventListenerProxy, so each
    // one is unwrapped and compared by identity with CopyLessonTextAwtListener.
    assertEquals(1, Toolkit.getDefaultToolkit().getAWTEventListeners(java.awt.AWTEvent.MOUSE_EVENT_MASK).count { (it as java.awt.event.AWTEventListenerProxy).listener === CopyLessonTextAwtListener })

    val pane = LearnPanel.getInstance(project).messagePane
    // The paragraph is 10 + 70 = 80 characters, more than the 60 the menu label shows, so the
    // expected label is its first 60 characters plus an ellipsis.
    val paragraph = "Step one: " + "x".repeat(70)
    onEdt {
      pane.text = "$paragraph\nStep two"
      // A right-button press flagged as popup trigger at (5, 5) falls on the first line, so the
      // menu offers that paragraph alone, and the clipboard must not hold the second line.
      pane.dispatchEvent(MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3))
    }
    val item = onEdt { showing(JPopupMenu::class.java)!!.getComponent(0) as JMenuItem }
    assertEquals("Copy \"${paragraph.take(60)}…\"", item.text)
    onEdt { item.doClick() }
    assertEquals(paragraph, Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor))
  }

  @Test
  fun `prepare creates the H2 playground and removes earlier ones`() {
    val project = openProject()
    val storage = DataSourceStorage.getProjectStorage(project)
    // old carries the playground marker and must be removed by prepare; other has no marker and
    // must survive.
    val old = DatabaseDriver.H2.createDataSource("old").apply { setAdditionalProperty("intellij.datagrip.playground", "true") }
    val other = DatabaseDriver.H2.createDataSource("mine")
    onEdt { storage.addDataSource(old); storage.addDataSource(other) }

    DataGripOnboardingTourLesson().prepare(project)

    val playground = storage.dataSources.single { it.getAdditionalProperty("intellij.datagrip.playground") != null }
    // The order shows that the surviving source stays first and the new Playground is appended
    // after it.
    assertEquals(listOf("mine", "Playground"), storage.dataSources.map { it.name })
    assertEquals("sa", playground.username)
    assertEquals("Violet", playground.colorId)
    assertEquals(ToolWindowAnchor.RIGHT, ToolWindowManager.getInstance(project).getToolWindow("Learn")!!.anchor)
    // Connecting proves the playground is seeded: users must return these three names in id order.
    playground.connect().use { c ->
      val names = c.createStatement().executeQuery("SELECT name FROM users ORDER BY id").let { rs -> generateSequence { if (rs.next()) rs.getString(1) else null }.toList() }
      assertEquals(listOf("Alice", "Bob", "Carol"), names)
    }
    // Driver files can arrive after prepare returns, so they are polled for instead of checked
    // once.
    waitFor("driver files") { DatabaseDriverClasspathManager.getInstance(project).hasDriverFiles(DatabaseDriver.H2, com.intellij.database.dataSource.artifacts.DatabaseArtifactContext(project, playground)) }
  }

  @Test
  fun `cleanup activity removes leftover playgrounds only`() {
    val project = openProject()
    val storage = DataSourceStorage.getProjectStorage(project)
    onEdt {
      storage.addDataSource(LocalDataSource("left over", DatabaseDriver.H2).apply { setAdditionalProperty("intellij.datagrip.playground", "true") })
      storage.addDataSource(LocalDataSource("kept", DatabaseDriver.H2))
    }
    // runBlocking waits for execute to finish before the storage is read.
    runBlocking { DataGripPlaygroundCleanupActivity().execute(project) }
    assertEquals(listOf("kept"), storage.dataSources.map { it.name })
  }
}
