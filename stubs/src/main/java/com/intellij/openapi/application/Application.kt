// Stand-in for the host IDE: the application, its EDT (Swing's), pooled threads and message bus.
package com.intellij.openapi.application

import com.intellij.openapi.project.ProjectManager
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import java.awt.GraphicsEnvironment
import java.awt.Window
import java.util.concurrent.Executors
import java.util.concurrent.Future
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

class Application {
  val messageBus = MessageBus(null)
  val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()
  val isUnitTestMode: Boolean get() = System.getProperty("idea.is.unit.test").toBoolean()
  val isDispatchThread: Boolean get() = SwingUtilities.isEventDispatchThread()
  private val pool = Executors.newCachedThreadPool { Thread(it, "pooled").apply { isDaemon = true } }

  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  /**
   * The modality state is ignored here, so the runnable may run while a modal dialog is open,
   * unlike the platform.
   */
  fun invokeLater(runnable: Runnable, @Suppress("UNUSED_PARAMETER") state: ModalityState) = invokeLater(runnable)

  fun invokeAndWait(runnable: Runnable) {
    if (isDispatchThread) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  }

  /**
   * No write lock is taken here, whereas the platform's write action holds one while the runnable
   * runs.
   */
  fun runWriteAction(runnable: Runnable) = invokeAndWait(runnable)

  fun executeOnPooledThread(runnable: Runnable): Future<*> = pool.submit(runnable)

  /** Closes the frames and ends the process. */
  fun exit() {
    ProjectManager.getInstance().openProjects.forEach { ProjectManager.getInstance().closeProject(it) }
    Window.getWindows().forEach { it.dispose() }
    exitProcess(0)
  }
}

object ApplicationManager {
  private val application = Application()

  @JvmStatic
  fun getApplication(): Application = application
}

class ModalityState private constructor() {
  companion object {
    private val NON_MODAL = ModalityState()

    @JvmStatic
    fun nonModal(): ModalityState = NON_MODAL
  }
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = Dispatchers.Swing

object WriteIntentReadAction {
  @JvmStatic
  fun run(action: Runnable) = action.run()
}

object InitialConfigImportState {
  /** A new user is one whose config folder was empty when the host started. */
  @JvmStatic
  fun isNewUser(): Boolean = com.intellij.ide.util.PropertiesComponent.getInstance().newUser
}
