// Stand-in for the host IDE: progress indicators and background progress (shown in the status bar's text).
package com.intellij.openapi.progress

class ProgressIndicator {
  @Volatile var text: String? = null
  @Volatile var fraction: Double = 0.0
}

suspend fun <T> coroutineToIndicator(action: (ProgressIndicator) -> T): T = action(ProgressIndicator())
