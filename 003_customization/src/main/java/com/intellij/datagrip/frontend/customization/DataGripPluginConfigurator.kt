/*
 * Adjusts the platform for a database-focused product at three points: application start, each
 * project opening, and action registration. The listener's execute removes unwanted extensions,
 * subscribes to frame-creation and project-open events, and sets up the new UI's tool window
 * stripe. The nested customizer rewrites toolbar groups, close actions and read-only keymaps.
 * One-time decisions persist as PropertiesComponent flags, so they carry across restarts. UI
 * tweaks are skipped in headless runs and integration tests, but extension patches run in every
 * mode.
 */
package com.intellij.datagrip.frontend.customization

import com.intellij.DynamicBundle
import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.datagrip.frontend.customization.actions.CUSTOM_RUN_WIDGET
import com.intellij.datagrip.frontend.customization.welcomeScreen.DataGripWelcomeCloseAllProjectsAction
import com.intellij.datagrip.frontend.customization.welcomeScreen.DataGripWelcomeCloseProjectAction
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.RecentProjectsManager
import com.intellij.ide.RecentProjectsManagerBase
import com.intellij.ide.actions.ActivateToolWindowAction
import com.intellij.ide.actions.CloseOtherProjectsAction
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.fileTemplates.InternalTemplateBean
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionStub
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.InitialConfigImportState
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter
import com.intellij.openapi.fileChooser.impl.FileChooserUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.keymap.ex.KeymapManagerEx
import com.intellij.openapi.keymap.impl.KeymapImpl
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableEP
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.platform.ide.nonModalWelcomeScreen.isNonModalWelcomeScreenEnabled
import com.intellij.platform.searchEverywhere.SeItemsProviderFactory
import com.intellij.toolWindow.EnableStripeGroup
import com.intellij.ui.NewUI
import com.intellij.usages.rules.UsageGroupingRuleProvider
import com.intellij.util.ArrayUtil
import com.intellij.util.SystemProperties
import com.intellij.util.concurrency.AppJavaExecutorUtil
import com.intellij.util.ui.EDT
import java.nio.file.Paths
import java.util.function.BiPredicate
import java.util.function.Predicate

internal class DataGripPluginConfigurator : ApplicationInitializedListener {
  override suspend fun execute() {
    val application = ApplicationManager.getApplication()
    // False when headless or in an integration test; it gates only the UI work inside the two
    // callbacks below, not the extension patches.
    val showUI = !application.isHeadlessEnvironment && !ApplicationManagerEx.isInIntegrationTest()

    patchRootAreaExtensions()

    val connection = application.messageBus.connect()
    // Read once here because the check is a suspend function and the listener callbacks below are
    // plain functions; the value stays fixed for the session.
    val nonModalExperienceEnabled = nonModalWelcomeExperienceEnabled()
    connection.subscribe(AppLifecycleListener.TOPIC, object : AppLifecycleListener {
      override fun appFrameCreated(commandLineArgs: List<String>) {
        if (showUI) {
          customizeRootUI(RecentProjectsManager.getInstance() as RecentProjectsManagerBase, CodeInsightSettings.getInstance())
          AdvancedSettings.setBoolean("welcome.screen.non.modal.enabled", nonModalExperienceEnabled)
        }
      }
    })

    connection.subscribe(ProjectManager.TOPIC, object : ProjectManagerListener {
      override fun projectOpened(project: Project) {
        // Runs before the showUI check, so configurable regrouping also happens headless and in
        // tests.
        patchProjectAreaExtensions(project)
        if (showUI) {
          customizeProjectUI(project)
        }
      }
    })

    enableSingleStripe()
  }

  /**
   * Runs while actions are registered: it moves the run widget into its own group, drops
   * RunAnything from the settings entry group and, when the non-modal welcome screen is on, swaps
   * in the welcome-aware close actions.
   */
  internal class PatchKeymap : ActionConfigurationCustomizer, ActionConfigurationCustomizer.LightCustomizeStrategy {
    override suspend fun customize(actionRegistrar: ActionRuntimeRegistrar) {
      patchRunWidget(actionRegistrar)
      removeFromGroup(actionRegistrar, "SettingsEntryPointGroup") { "RunAnything" == it }
      if (nonModalWelcomeExperienceEnabled()) {
        actionRegistrar.replaceAction("CloseProject", DataGripWelcomeCloseProjectAction())
        actionRegistrar.replaceAction("CloseAllProjects", DataGripWelcomeCloseAllProjectsAction())
        actionRegistrar.replaceAction("CloseOtherProjects", CloseOtherProjectsAction())
      }
      // The keymap rewrite is handed to a pooled IO thread and not awaited, so customize returns
      // before the keymaps change.
      AppJavaExecutorUtil.executeOnPooledIoThread { patchKeymap() }
    }
  }

  companion object {
    private suspend fun nonModalWelcomeExperienceEnabled(): Boolean {
      val isRegistryEnabled = RegistryManager.getInstanceAsync().`is`("database.welcome.screen.nonmodal.enabled")
      return isRegistryEnabled && isNonModalWelcomeScreenEnabled()
    }

    /**
     * Does nothing when the group is absent or is not a DefaultActionGroup.
     */
    private fun removeFromGroup(actionRegistrar: ActionRuntimeRegistrar, groupId: String, predicate: Predicate<String>) {
      (actionRegistrar.getActionOrStub(groupId) as? DefaultActionGroup)?.let { group ->
        removeFromGroup(group, predicate)
      }
    }

    private fun removeFromGroup(group: DefaultActionGroup, cond: Predicate<String>) {
      for (stub in group.childActionsOrStubs) {
        // Only unloaded stubs are tested; a child that is already a real action stays even if its
        // id matches.
        if (stub is ActionStub && cond.test(stub.id)) {
          group.remove(stub, stub.id)
        }
      }
    }

    /**
     * Takes the run widget out of the right main toolbar and re-registers it, wrapped in a new
     * group, under CUSTOM_RUN_WIDGET; nothing happens if the widget is not registered.
     */
    private fun patchRunWidget(registrar: ActionRuntimeRegistrar) {
      val widget = registrar.getActionOrStub("NewUiRunWidget") ?: return
      (registrar.getActionOrStub("MainToolbarRight") as? DefaultActionGroup)?.let {
        it.remove(widget, registrar.getId(widget))
      }
      // Registered even when MainToolbarRight is missing or not a DefaultActionGroup.
      registrar.registerAction(CUSTOM_RUN_WIDGET, DefaultActionGroup(widget))
    }

    private fun enableSingleStripe() {
      @Suppress("SSBasedInspection")
      if (!NewUI.isEnabled()) return
      executeInBackgroundIfNeeded {
        val hasActionOnToolbar = EnableStripeGroup.hasActionOnToolbar()
        // Called before the when so the stored locale is refreshed on every run, including
        // branches that ignore the result.
        val isLocaleChanged = trackLocaleChange()
        val shouldEnable = when {
          !checkOneTimeFlag("DG.SingleStripe.Customization2") -> {
            // migrate the old flag: enable unless it was set while nothing is on the toolbar
            val status = PropertiesComponent.getInstance().getBoolean("DG.SingleStripe.Customization")
            PropertiesComponent.getInstance().unsetValue("DG.SingleStripe.Customization")
            // Example: old flag true and no toolbar action gives !true or false = false, so the
            // stripe is left alone; an absent old flag reads false and enables it.
            !status or hasActionOnToolbar
          }
          // After migration, an action on the toolbar always blocks enabling.
          hasActionOnToolbar -> false
          else -> EnableStripeGroup.shouldSingleStripeBeEnabled() and isLocaleChanged
        }
        // Only ever turns single stripe on; a false decision leaves the current setting as it is.
        if (shouldEnable) {
          EnableStripeGroup.setSingleStripeEnabled(true)
        }
        // The AI Assistant button is pinned on the first run only, so a later unpin stays.
        if (!checkOneTimeFlag("DG.SingleStripe.AddAIA")) {
          EnableStripeGroup.pinButton("AIAssistant", true)
        }
      }
    }

    /**
     * Stores the current locale tag and reports whether it differs from the stored one; the first
     * run has no stored value, so it returns true, and "en" followed by "ja" also returns true.
     */
    private fun trackLocaleChange(): Boolean {
      val flag = "DG.SingleStripe.LastLocale"
      val oldLocale = PropertiesComponent.getInstance().getValue(flag)
      val newLocale = DynamicBundle.getLocale().toLanguageTag()
      PropertiesComponent.getInstance().setValue(flag, newLocale)
      return (newLocale != oldLocale)
    }

    /**
     * On the EDT the work is queued to a pooled IO thread and this returns at once; on any other
     * thread it runs synchronously in the caller.
     */
    private fun executeInBackgroundIfNeeded(runnable: Runnable) {
      if (EDT.isCurrentThreadEdt()) {
        AppJavaExecutorUtil.executeOnPooledIoThread(runnable)
      }
      else {
        runnable.run()
      }
    }

    /** Return whether it was run before */
    private fun checkOneTimeFlag(name: String): Boolean {
      // The first call for a name stores true and returns false, and every later call returns
      // true, so "!checkOneTimeFlag" guards code that runs once per installation.
      val pc = PropertiesComponent.getInstance()
      val value = pc.getBoolean(name, false)
      return when {
        value -> true
        else -> run { pc.setValue(name, true); return false }
      }
    }

    fun customizeRootUI(recentProjectsManager: RecentProjectsManagerBase,
                        codeInsightSettings: CodeInsightSettings) {
      if (InitialConfigImportState.isNewUser()) {
        // Applied only to new users, so an existing user's paste setting is never overwritten.
        codeInsightSettings.REFORMAT_ON_PASTE = 1
      }
    }

    fun customizeProjectUI(project: Project) {
      // Points file choosers at the user's home directory only when the project has no last opened
      // path yet.
      if (!FileChooserUtil.isLastOpenedPathSet(project)) {
        FileChooserUtil.setLastOpenedFile(project, Paths.get(SystemProperties.getUserHome()))
      }

      val toolWindowManager = ToolWindowManager.getInstance(project)
      // Deferred through the tool window manager, so the open-editors check runs after
      // projectOpened returns; the Database tool window is activated only when no files are open.
      toolWindowManager.invokeLater {
        if (!FileEditorManager.getInstance(project).hasOpenFiles()) {
          toolWindowManager.getToolWindow("Database")?.activate(null)
        }
      }
    }

    private fun patchRootAreaExtensions() {
      // Application-level removals by order id or implementation class name; these run once at
      // startup, for every mode.
      unregisterByIds(Configurable.APPLICATION_CONFIGURABLE, "preferences.pathVariables")

      unregisterByClass(UsageGroupingRuleProvider.EP_NAME, "com.intellij.usages.impl.UsageGroupingRuleProviderImpl")

      // Disable YAML Keys and Symbols in Search Everywhere
      unregisterByClass(SearchEverywhereContributor.EP_NAME,
                        "org.jetbrains.yaml.navigation.YAMLKeysSearchEverywhereContributor\$Factory",
                        "com.intellij.ide.actions.searcheverywhere.SymbolSearchEverywhereContributor\$Factory"
                        )
      unregisterByClass(SeItemsProviderFactory.EP_NAME, "org.jetbrains.yaml.searchEverywhere.SeYAMLKeysProviderFactory")

      // Remove HTML file templates
      unregisterByIds(InternalTemplateBean.EP_NAME, "html", "html4", "xhtml")
    }

    fun patchProjectAreaExtensions(project: Project) {
      // move configurables to other groups
      for (configurable in Configurable.PROJECT_CONFIGURABLE.getExtensions(project)) {
        when {
          // Configurables that are not ConfigurableEP are skipped silently by the safe cast.
          configurable.key == "sql.dialects.configurable" || configurable.key == "sql.resolve.configurable" ->
            (configurable as? ConfigurableEP<*>)?.groupId = "database.main"
          configurable.id == "coverage" -> configurable.parentId = "tools"
        }
      }
    }

    private fun patchKeymap() {
      val keymapManager = KeymapManagerEx.getInstanceEx()
      val unregisterActions: MutableSet<String?> = mutableSetOf("OptimizeImports", "RearrangeCode", "MethodHierarchy", "CompileDirty", "Compile")
      val actionIdDb = ActivateToolWindowAction.Manager.getActionIdForToolWindow("Database")
      val actionIdPrj = ActivateToolWindowAction.Manager.getActionIdForToolWindow("Project")
      val actionIdBookmarks = ActivateToolWindowAction.Manager.getActionIdForToolWindow("Bookmarks")
      for (keymap in keymapManager.allKeymaps) {
        // Keymaps that can be modified are skipped, so only read-only keymaps are rewritten.
        if (keymap.canModify()) continue
        // [Project] shortcut -> [Database], [Bookmarks] shortcut -> [Project]
        val keymapImpl = keymap as KeymapImpl
        // Order matters: Project moves to Database before Bookmarks moves to Project; reversed,
        // the Bookmarks shortcut would reach Project and then be moved on to Database.
        rebindShortcut(keymapImpl, actionIdPrj, actionIdDb)
        rebindShortcut(keymapImpl, actionIdBookmarks, actionIdPrj)
        rebindShortcut(keymapImpl, "GotoImplementation", "GotoRelated")
        rebindShortcut(keymapImpl, "ShowProjectStructureSettings", "DatabaseView.PropertiesAction", /*preserve=*/true)

        rebindShortcut(keymapImpl, "GotoClass", "GotoDatabaseObject")

        // Removes the keymap's own bindings for the listed actions.
        for (actionId in keymapImpl.ownActionIds) {
          if (unregisterActions.contains(actionId)) {
            keymapImpl.clearOwnActionsId(actionId)
          }
        }
      }
    }

    /**
     * Moves idFrom's own shortcuts onto idTo and clears idFrom. If idFrom has no own binding, only
     * idTo's own binding is cleared, so the target never keeps shortcuts the source lacked.
     */
    private fun rebindShortcut(keymapImpl: KeymapImpl, idFrom: String, idTo: String?, preserve: Boolean = false) {
      if (!keymapImpl.hasOwnActionId(idFrom)) {
        if (idTo != null && keymapImpl.hasOwnActionId(idTo)) {
          keymapImpl.clearOwnActionsId(idTo)
        }
        return
      }
      if (idTo != null) {
        val prev = keymapImpl.getShortcuts(idTo)
        val cur = keymapImpl.getShortcuts(idFrom)

        // copy the source shortcuts to the target action
        for (shortcut in cur) {
          keymapImpl.addShortcut(idTo, shortcut)
        }

        // drop the target's previous shortcuts that the source doesn't have
        for (removeShortcut in prev) {
          // Example: source [A], target [B]. After copying, the target is [B, A] and B is removed,
          // leaving [A]; with preserve, B is re-added, giving [A, B].
          if (!(cur.indexOf(removeShortcut) >= 0)) {
            keymapImpl.removeShortcut(idTo, removeShortcut)
            if (preserve) {
              // add it back after the copied ones
              keymapImpl.addShortcut(idTo, removeShortcut)
            }
          }
        }
      }
      // Clearing the source last means its shortcuts exist only on the target afterwards.
      keymapImpl.clearOwnActionsId(idFrom)
    }

    private fun unregisterByIds(extensionPointName: ExtensionPointName<*>, vararg ids: String) {
      // The predicate is negated, so it is false exactly for adapters whose order id is listed.
      unregisterImpl(extensionPointName) { _, adapter: ExtensionComponentAdapter -> !ArrayUtil.contains(adapter.getOrderId(), *ids) }
    }

    private fun unregisterByClass(extensionPointName: ExtensionPointName<*>, vararg classNames: String) {
      unregisterImpl(extensionPointName) { className: String?, _: ExtensionComponentAdapter -> !ArrayUtil.contains(className, *classNames) }
    }

    private fun unregisterImpl(extensionPointName: ExtensionPointName<*>,
                               predicate: BiPredicate<String?, ExtensionComponentAdapter>) {
      val point = extensionPointName.point
      // With stopAfterFirstMatch false, every matching extension is processed, not just the first.
      point.unregisterExtensions(predicate, /*stopAfterFirstMatch=*/false)
    }
  }
}
