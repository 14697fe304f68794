// Stand-in for the host IDE: actions available while indexing (the stand-in never indexes).
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction

abstract class DumbAwareAction : AnAction()
