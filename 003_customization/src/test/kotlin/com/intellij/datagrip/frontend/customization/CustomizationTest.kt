/*
 * Tests the DataGrip customizations of the host platform after startup: removed and kept
 * extensions, changed default settings, rebound keymaps and replaced actions. It also covers the
 * Search Everywhere tabs, closing projects and the welcome-screen right tab. Most tests open a
 * project first through the private openProject. keys gives the keystrokes a named keymap binds to
 * an action, one per keyboard shortcut.
 */
package com.intellij.datagrip.frontend.customization

import androidx.compose.ui.ImageComposeScene
import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.fileTemplates.InternalTemplateBean
import com.intellij.ide.ui.customization.ToolbarAddQuickActionInfo
import com.intellij.ide.util.PropertiesComponent
import com.intellij.idea.StandInHost
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileChooser.impl.FileChooserUtil
import com.intellij.openapi.keymap.ex.KeymapManagerEx
import com.intellij.openapi.keymap.impl.KeyboardShortcut
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.WelcomeRightTabContentProvider
import com.intellij.platform.searchEverywhere.SeItemsProviderFactory
import com.intellij.platform.searchEverywhere.frontend.SeTabInfo
import com.intellij.platform.searchEverywhere.frontend.SeTabs
import com.intellij.toolWindow.EnableStripeGroup
import com.intellij.usages.rules.UsageGroupingRuleProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.KeyStroke
import javax.swing.SwingUtilities

class CustomizationTest {
  private val actions = ActionManager.getInstance()

  private fun openProject(): Project {
    StandInHost.start()
    // The empty invokeAndWait returns only after every event queued before it has run, so work
    // posted while the project opened is done before assertions.
    return ProjectManager.getInstance().openProject(Files.createTempDirectory("project")).also { SwingUtilities.invokeAndWait {} }
  }

  /**
   * single fails if no keymap or several keymaps have the name. The cast throws for any shortcut
   * that is not a KeyboardShortcut, and only the first keystroke of each is kept.
   */
  private fun keys(keymap: String, id: String) = KeymapManagerEx.allKeymaps.single { it.name == keymap }.getShortcuts(id)
    .map { (it as KeyboardShortcut).firstKeyStroke }

  @Test
  fun `app start patches extensions, settings, project and stripes`() {
    val project = openProject()
    assertTrue(Configurable.APPLICATION_CONFIGURABLE.point.adapters.none { it.getOrderId() == "preferences.pathVariables" })
    assertTrue(UsageGroupingRuleProvider.EP_NAME.point.adapters.isEmpty())
    assertEquals(listOf("com.intellij.ide.actions.searcheverywhere.ClassSearchEverywhereContributor\$Factory"),
                 SearchEverywhereContributor.EP_NAME.point.adapters.map { it.className })
    assertTrue(SeItemsProviderFactory.EP_NAME.point.adapters.none { it.className!!.contains("YAML") })
    assertEquals(listOf("sql"), InternalTemplateBean.EP_NAME.point.adapters.map { it.getOrderId() })

    // CodeInsightSettings reads 0 when nothing is stored, so reading 1 shows startup wrote the
    // setting.
    assertEquals(1, CodeInsightSettings.getInstance().REFORMAT_ON_PASTE)
    assertTrue(AdvancedSettings.getBoolean("welcome.screen.non.modal.enabled"))

    val configurables = Configurable.PROJECT_CONFIGURABLE.getExtensions(project).associateBy { it.id }
    assertEquals("database.main", configurables["sql.dialects"]!!.groupId)
    assertEquals("database.main", configurables["sql.resolve"]!!.groupId)
    assertEquals("tools", configurables["coverage"]!!.parentId)
    assertEquals(Path.of(System.getProperty("user.home")), FileChooserUtil.getLastOpenedFile(project))
    assertTrue(ToolWindowManager.getInstance(project).getToolWindow("Database")!!.isActive)

    val store = PropertiesComponent.getInstance()
    assertTrue(store.getBoolean("stripe.single"))
    assertTrue(store.getValue("stripe.pinned")!!.contains("AIAssistant"))
    // AIAssistant is unpinned and the configurator run again; it must not pin the button back a
    // second time.
    EnableStripeGroup.pinButton("AIAssistant", false)
    runBlocking { DataGripPluginConfigurator().execute() }
    assertFalse(store.getValue("stripe.pinned").orEmpty().contains("AIAssistant"))
  }

  @Test
  fun `action customizers move the run widget, replace close actions and rebind the bundled keymaps`() {
    openProject()
    val toolbar = actions.getActionOrStub("MainToolbarRight") as DefaultActionGroup
    val widget = actions.getActionOrStub("NewUiRunWidget")!!
    // The run widget must have left the right main toolbar and now sit in the DG.NewUiRunWidget
    // group.
    assertFalse(toolbar.childActionsOrStubs.contains(widget))
    assertTrue((actions.getAction("DG.NewUiRunWidget") as DefaultActionGroup).childActionsOrStubs.contains(widget))
    val settingsEntry = actions.getActionOrStub("SettingsEntryPointGroup") as DefaultActionGroup
    assertEquals(listOf("ShowSettings"), settingsEntry.childActionsOrStubs.map { actions.getId(it) })
    assertEquals("DataGripWelcomeCloseProjectAction", actions.getAction("CloseProject")!!.javaClass.simpleName)
    assertEquals("DataGripWelcomeCloseAllProjectsAction", actions.getAction("CloseAllProjects")!!.javaClass.simpleName)

    // Keymaps are rebound after startup, so the default keymap is polled for up to 10 s until
    // Database is on alt 1 before every binding is checked.
    val deadline = System.currentTimeMillis() + 10_000
    while (keys("\$default", "ActivateDatabaseToolWindow") != listOf(KeyStroke.getKeyStroke("alt 1")) && System.currentTimeMillis() < deadline) {
      Thread.sleep(50)
    }
    assertEquals(listOf(KeyStroke.getKeyStroke("alt 1")), keys("\$default", "ActivateDatabaseToolWindow"))
    assertEquals(listOf(KeyStroke.getKeyStroke("alt 2")), keys("\$default", "ActivateProjectToolWindow"))
    assertEquals(listOf(KeyStroke.getKeyStroke("ctrl alt B")), keys("\$default", "GotoRelated"))
    assertEquals(listOf(KeyStroke.getKeyStroke("ctrl alt shift S"), KeyStroke.getKeyStroke("F4")),
                 keys("\$default", "DatabaseView.PropertiesAction"))
    assertEquals(listOf(KeyStroke.getKeyStroke("ctrl N")), keys("\$default", "GotoDatabaseObject"))
    assertTrue(keys("\$default", "GotoClass").isEmpty() && keys("\$default", "OptimizeImports").isEmpty())
    // macOS gets its own keys. My keymap keeps alt 9 and ctrl shift O, so it is not given the
    // default keymap's new bindings.
    assertEquals(listOf(KeyStroke.getKeyStroke("meta 1")), keys("macOS", "ActivateDatabaseToolWindow"))
    assertEquals(listOf(KeyStroke.getKeyStroke("meta O")), keys("macOS", "GotoDatabaseObject"))
    assertTrue(keys("macOS", "RearrangeCode").isEmpty())
    assertEquals(listOf(KeyStroke.getKeyStroke("alt 2")), keys("macOS", "ActivateProjectToolWindow"))
    assertEquals(listOf(KeyStroke.getKeyStroke("alt 9")), keys("My keymap", "ActivateProjectToolWindow"))
    assertEquals(listOf(KeyStroke.getKeyStroke("ctrl shift O")), keys("My keymap", "OptimizeImports"))
  }

  @Test
  fun `goto actions, run group and run widget quick action`() {
    openProject()
    assertNull(actions.getAction("GotoClass"))
    val gotoSymbol = actions.getAction("GotoSymbol")!!
    // GotoSymbol's text depends on the place: the main menu shows the bundle text, while the
    // editor popup keeps Symbol....
    assertEquals(DataGripFrontendBundle.message("action.DatabaseView.GotoSymbol.MainMenu.text"), gotoSymbol.textIn("MainMenu"))
    assertEquals("Symbol...", gotoSymbol.textIn("EditorPopup"))

    val runGroup = actions.getAction("DGRunActionGroup") as DefaultActionGroup
    val runClass = actions.getAction("RunClass")!!
    // The group's children follow RunClass's registration: RunClass alone while it is registered,
    // none once it is removed. It is registered again so later tests still find it.
    assertEquals(listOf(runClass), runGroup.getChildren(AnActionEvent(null, "MainMenu")).toList())
    actions.unregisterAction("RunClass")
    assertTrue(runGroup.getChildren(AnActionEvent(null, "MainMenu")).isEmpty())
    actions.registerAction("RunClass", runClass)

    // Exactly one quick action must be offered for the right main toolbar, and applying it puts
    // the DataGrip run widget first there.
    val quickAction = ToolbarAddQuickActionInfo.EP_NAME.extensionList.single { it.isOffered("MainToolbarRight") }
    quickAction.apply()
    val toolbar = actions.getActionOrStub("MainToolbarRight") as DefaultActionGroup
    assertEquals("DG.NewUiRunWidget", actions.getId(toolbar.childActionsOrStubs.first()))
  }

  @Test
  fun `search everywhere tabs`() {
    StandInHost.start()
    assertEquals(listOf("DbObjectsSEContributor" to Integer.MAX_VALUE - 1, "SymbolSearchEverywhereContributor" to 801),
                 SeTabs.tabs().take(2).map { it.first to it.second.priority })
    assertEquals(SeTabInfo(801, "Code"), SeTabs.tabs()[1].second)
    // The class tab shows only while database.goto.class.enabled is on; the setting is put back to
    // false so later tests start with it off.
    assertTrue(SeTabs.tabs().none { it.first == "ClassSearchEverywhereContributor" })
    AdvancedSettings.setBoolean("database.goto.class.enabled", true)
    assertTrue(SeTabs.tabs().any { it.first == "ClassSearchEverywhereContributor" })
    AdvancedSettings.setBoolean("database.goto.class.enabled", false)
  }

  @Test
  fun `closing projects saves the last paths and keeps others open`() {
    val first = openProject()
    val second = openProject()
    val store = PropertiesComponent.getInstance()
    // With two projects open, closing one closes only it and does not record its path as last
    // opened.
    SwingUtilities.invokeAndWait { actions.performAction(actions.getAction("CloseProject")!!, second, "MainMenu") }
    assertFalse(ProjectManager.getInstance().openProjects.contains(second))
    assertTrue(ProjectManager.getInstance().openProjects.contains(first))
    assertFalse(store.getValue("recentProjects.lastOpened").orEmpty().contains(second.basePath))

    // All projects but first are closed. CloseProject on the last project then saves its path and
    // the frame bounds but leaves the project open.
    ProjectManager.getInstance().openProjects.filter { it !== first }.forEach { ProjectManager.getInstance().closeProject(it) }
    SwingUtilities.invokeAndWait { actions.performAction(actions.getAction("CloseProject")!!, first, "MainMenu") }
    assertEquals(first.basePath, store.getValue("recentProjects.lastOpened"))
    assertTrue(store.isValueSet("frame.bounds"))
    assertTrue(ProjectManager.getInstance().openProjects.contains(first))
  }

  @Test
  fun `welcome right tab gives titles, backgrounds and four buttons a row that answer`() {
    val project = openProject()
    val provider = ExtensionPointName<WelcomeRightTabContentProvider>("com.intellij.platform.ide.welcomeScreenRightTabContentProvider").extensionList.single()
    assertEquals("Welcome", provider.title.get())
    assertEquals("DataGripWelcomeRightTabLightBackground", provider.backgroundImageVectorLight.name)
    assertEquals("DataGripWelcomeRightTabDarkBackground", provider.backgroundImageVectorDark.name)
    assertEquals(4, provider.buttonsPerRow)
    lateinit var buttons: List<WelcomeRightTabContentProvider.ButtonModel>
    // buttons is set inside the scene's content, which runs when the scene renders, so render must
    // come before buttons is read.
    val scene = ImageComposeScene(900, 600) {
      buttons = provider.getAdditionalInfoButtonModels(project) + provider.getFeatureButtonModels(project)
    }
    scene.render()
    scene.close()
    assertEquals(listOf("Videos", "AI Chat", "Plugins", "Documentation"), buttons.map { it.text })

    val out = ByteArrayOutputStream()
    val stdout = System.out
    // The Videos and Documentation buttons report their browser openings as printed lines, so
    // System.out is captured while they act and restored in finally.
    System.setOut(PrintStream(out, true))
    try {
      buttons[0].action(project, provider.coroutineScope)
      buttons[3].action(project, provider.coroutineScope)
    }
    finally {
      System.setOut(stdout)
    }
    assertEquals(listOf("Browser opens https://example.org/videos", "Browser opens https://example.org/getting-started"), out.toString().lines().take(2))
    // The two middle buttons are backend feature buttons whose keys route the click, the same keys
    // the welcome-screen feature tests click.
    assertEquals(listOf("datagrip.welcome.aiChat", "datagrip.welcome.plugins"),
                 buttons.subList(1, 3).map { (it as WelcomeRightTabContentProvider.FeatureButtonModelWithBackend).featureKey })
  }
}
