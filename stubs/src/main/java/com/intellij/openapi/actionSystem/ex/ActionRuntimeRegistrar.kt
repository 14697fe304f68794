// Stand-in for the host IDE: the registrar that action customizers get (the action manager itself).
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction

interface ActionRuntimeRegistrar {
  fun getActionOrStub(id: String): AnAction?
  fun getUnstubbedAction(id: String): AnAction?
  fun getId(action: AnAction): String?
  fun registerAction(id: String, action: AnAction)
  fun unregisterAction(id: String)
  fun replaceAction(id: String, action: AnAction)
}
