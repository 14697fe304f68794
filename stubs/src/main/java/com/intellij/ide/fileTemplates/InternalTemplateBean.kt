// Stand-in for the host IDE: internal file templates as an extension point.
package com.intellij.ide.fileTemplates

import com.intellij.openapi.extensions.ExtensionPointName

class InternalTemplateBean {
  var name: String? = null
  var id: String? = null

  companion object {
    @JvmField
    val EP_NAME = ExtensionPointName<InternalTemplateBean>("com.intellij.internalFileTemplate")
  }
}
