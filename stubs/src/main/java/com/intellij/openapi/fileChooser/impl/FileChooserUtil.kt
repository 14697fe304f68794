// Stand-in for the host IDE: the file chooser's last opened path per project.
package com.intellij.openapi.fileChooser.impl

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import java.nio.file.Path

object FileChooserUtil {
  /**
   * This is stored for the whole application, keyed by base path, while the platform keeps it in
   * the project's own properties.
   */
  private fun key(project: Project) = "fileChooser.lastPath." + project.basePath

  @JvmStatic
  fun isLastOpenedPathSet(project: Project): Boolean = PropertiesComponent.getInstance().isValueSet(key(project))

  @JvmStatic
  fun getLastOpenedFile(project: Project): Path? = PropertiesComponent.getInstance().getValue(key(project))?.let(Path::of)

  @JvmStatic
  fun setLastOpenedFile(project: Project, file: Path) = PropertiesComponent.getInstance().setValue(key(project), file.toString())
}
