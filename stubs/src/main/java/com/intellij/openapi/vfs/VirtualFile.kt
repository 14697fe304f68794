// Stand-in for the host IDE: virtual files over real files.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

data class VirtualFile(val toNioPath: Path) {
  val name: String get() = toNioPath.fileName.toString()
  /**
   * This uses platform separators, while IntelliJ virtual file paths use '/'.
   */
  val path: String get() = toNioPath.toString()
  val parent: VirtualFile? get() = toNioPath.parent?.let(::VirtualFile)
  val isValid: Boolean get() = Files.exists(toNioPath)
  val isDirectory: Boolean get() = Files.isDirectory(toNioPath)
  val children: List<VirtualFile> get() = Files.list(toNioPath).use { s -> s.sorted().map(::VirtualFile).toList() }

  override fun toString() = name
}
