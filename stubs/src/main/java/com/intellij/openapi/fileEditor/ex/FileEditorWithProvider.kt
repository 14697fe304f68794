// Stand-in for the host IDE: an opened file editor as file-opened listeners get it.
package com.intellij.openapi.fileEditor.ex

import com.intellij.openapi.fileEditor.FileEditor

class FileEditorWithProvider(val fileEditor: FileEditor)
