package example

import com.intellij.idea.StandInHost
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Path

/** Starts the stand-in host with every part, then opens the project at the path given (the current folder by default). */
fun main(args: Array<String>) {
  StandInHost.start(args.toList())
  ProjectManager.getInstance().openProject(Path.of(args.firstOrNull() ?: "."))
}
