// Stand-in for the host IDE: background progress of a project task.
package com.intellij.platform.ide.progress

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean = true, action: suspend () -> T): T {
  val log = Logger("progress")
  log.info("${project.name}: $title")
  return action().also { log.info("${project.name}: $title done") }
}
