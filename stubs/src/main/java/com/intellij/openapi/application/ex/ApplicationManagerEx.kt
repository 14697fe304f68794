// Stand-in for the host IDE: the host's integration-test switch (a system property).
package com.intellij.openapi.application.ex

object ApplicationManagerEx {
  @JvmStatic
  fun isInIntegrationTest(): Boolean = System.getProperty("idea.is.integration.test").toBoolean()
}
