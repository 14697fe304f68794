// Stand-in for the host IDE: what the welcome screen's right tab shows, as providers give it.
package com.intellij.platform.ide.nonModalWelcomeScreen.rightTab

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.nonModalWelcomeScreen.backend.WelcomeScreenFeatureBackend
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.jewel.ui.icon.IconKey
import java.util.function.Supplier
import javax.swing.Icon

interface WelcomeRightTabContentProvider {
  val coroutineScope: CoroutineScope
  val backgroundImageVectorLight: ImageVector
  val backgroundImageVectorDark: ImageVector
  val fileTypeIcon: Icon
  val title: Supplier<String>
  val secondaryTitle: Supplier<String>
  val isDisableOptionVisible: Boolean
  val buttonsPerRow: Int

  @Composable
  fun getAdditionalInfoButtonModels(project: Project): List<InfoButtonModel>

  @Composable
  fun getFeatureButtonModels(project: Project): List<FeatureButtonModel>

  open class ButtonModel(val text: String, val icon: IconKey, val action: (Project, CoroutineScope) -> Unit)

  class InfoButtonModel(text: String, icon: IconKey, action: (Project, CoroutineScope) -> Unit) : ButtonModel(text, icon, action)

  open class FeatureButtonModel(text: String, icon: IconKey, action: (Project, CoroutineScope) -> Unit) : ButtonModel(text, icon, action)

  /** Sends its clicks to the feature backend with [featureKey]. */
  class FeatureButtonModelWithBackend(val featureKey: String, text: String, icon: IconKey) :
    FeatureButtonModel(text, icon, { project, _ -> WelcomeScreenFeatureBackend.click(featureKey, project) })
}

interface WelcomeScreenRightTabBannerProvider {
  fun isApplicable(project: Project): Boolean

  @Composable
  fun Banner(project: Project, modifier: Modifier)
}
