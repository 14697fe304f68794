// Stand-in for the host IDE: pooled threads and thread annotations.
package com.intellij.util.concurrency

import com.intellij.openapi.application.ApplicationManager

object AppJavaExecutorUtil {
  @JvmStatic
  fun executeOnPooledIoThread(runnable: Runnable) {
    ApplicationManager.getApplication().executeOnPooledThread(runnable)
  }
}
