// Stand-in for the host IDE: the non-modal welcome screen, a Compose window showing the right tab of the open project.
package com.intellij.platform.ide.nonModalWelcomeScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.WelcomeRightTabContentProvider
import com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.WelcomeScreenRightTabBannerProvider
import com.intellij.platform.ide.nonModalWelcomeScreen.rightTab.components.WelcomeScreenCustomButton
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.theme.defaultButtonStyle
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.WindowConstants

/** Whether the host offers the non-modal welcome screen (host registry key). */
fun isNonModalWelcomeScreenEnabled(): Boolean = Registry.`is`("welcome.screen.nonModal.available")

object WelcomeScreen {
  private val project = mutableStateOf<Project?>(null)
  var window: ComposeWindow? = null
    private set

  init {
    ApplicationManager.getApplication().messageBus.connect().subscribe(ProjectManager.TOPIC, object : ProjectManagerListener {
      override fun projectOpened(project: Project) {
        this@WelcomeScreen.project.value = project
      }

      override fun projectClosed(project: Project) {
        this@WelcomeScreen.project.value = ProjectManager.getInstance().openProjects.lastOrNull()
      }
    })
  }

  fun show() {
    if (window?.isShowing == true) return
    window = ComposeWindow().apply {
      title = "Welcome"
      defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
      setContent { project.value?.let { RightTab(it) } ?: Text("No project is open") }
      setSize(900, 640)
      addWindowListener(object : WindowAdapter() {
        override fun windowClosed(e: WindowEvent) {
          if (ProjectManager.getInstance().openProjects.isEmpty()) ApplicationManager.getApplication().exit()
        }
      })
      isVisible = true
    }
  }

  /** The right tab: background by theme, titles, banners, then the buttons by rows. */
  @Composable
  fun RightTab(project: Project) {
    val provider = ExtensionPointName<WelcomeRightTabContentProvider>("com.intellij.platform.ide.welcomeScreenRightTabContentProvider")
                     .extensionList.firstOrNull() ?: return
    Box(Modifier.fillMaxSize().background(if (JewelTheme.isDark) Color(0xFF2B2D30) else Color.White)) {
      Image(if (JewelTheme.isDark) provider.backgroundImageVectorDark else provider.backgroundImageVectorLight, null,
            Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
      Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(provider.title.get(), fontSize = 24.sp)
        Text(provider.secondaryTitle.get(), fontSize = 14.sp)
        for (banner in ExtensionPointName<WelcomeScreenRightTabBannerProvider>("com.intellij.platform.ide.welcomeScreenRightTabBanner").extensionList) {
          if (banner.isApplicable(project)) banner.Banner(project, Modifier)
        }
        val buttons = provider.getAdditionalInfoButtonModels(project) + provider.getFeatureButtonModels(project)
        for (row in buttons.chunked(provider.buttonsPerRow)) {
          Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (button in row) {
              WelcomeScreenCustomButton({ button.action(project, provider.coroutineScope) }, JewelTheme.defaultButtonStyle, Modifier.width(140.dp)) {
                Column(Modifier.padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                  Icon(button.icon, null, Modifier.size(24.dp))
                  Text(button.text, color = Color.White)
                }
              }
            }
          }
        }
      }
    }
  }
}
