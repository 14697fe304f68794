// Stand-in for the host IDE: query console files live in the config folder, one folder per data source.
package com.intellij.database.vfs

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

object DbVFSUtils {
  val consolesRoot: Path get() = PropertiesComponent.getInstance().folder.resolve("consoles/db")

  @JvmStatic
  fun isConsoleFile(file: VirtualFile): Boolean = file.toNioPath.startsWith(consolesRoot)
}
