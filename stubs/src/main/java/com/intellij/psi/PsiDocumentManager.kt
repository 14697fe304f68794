// Stand-in for the host IDE: the stand-in has no PSI, so documents are always committed.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

class PsiDocumentManager {
  fun commitDocument(document: Document) {}

  companion object {
    private val instance = PsiDocumentManager()

    @JvmStatic
    fun getInstance(project: Project) = instance
  }
}
