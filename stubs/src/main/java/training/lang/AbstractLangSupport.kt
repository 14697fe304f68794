// Stand-in for the host IDE's features trainer: a language support of the courses.
package training.lang

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

abstract class AbstractLangSupport {
  abstract val primaryLanguage: String
  open val defaultProductName: String? = null
  open val contentRootDirectoryName: String? = null
  open val useUserProjects: Boolean = false
  abstract fun isSdkConfigured(project: Project): Boolean
  abstract fun checkSdk(sdk: Sdk?, project: Project)
  abstract fun applyToProjectAfterConfigure(): (Project) -> Unit
}
