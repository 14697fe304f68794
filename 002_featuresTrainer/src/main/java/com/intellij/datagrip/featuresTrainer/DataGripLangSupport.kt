package com.intellij.datagrip.featuresTrainer

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import training.lang.AbstractLangSupport

class DataGripLangSupport : AbstractLangSupport() {
  override val primaryLanguage: String
    get() = "SQL"

  override val defaultProductName: String
    get() = "DataGrip"

  override val contentRootDirectoryName: String
    get() = "LearnDataGripProject"

  // Lessons run in the user's own project.
  override val useUserProjects: Boolean
    get() = true

  /**
   * Always true, so no SDK step ever blocks a lesson.
   */
  override fun isSdkConfigured(project: Project): Boolean {
    // DataGrip has no SDK to configure.
    return true
  }

  override fun checkSdk(sdk: Sdk?, project: Project) {
    // No SDK to check.
  }

  /**
   * A no-op: nothing is applied to the project after configuration.
   */
  override fun applyToProjectAfterConfigure(): (Project) -> Unit {
    return {
    }
  }
}
