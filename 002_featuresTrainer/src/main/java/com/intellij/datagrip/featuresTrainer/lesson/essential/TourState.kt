/*
 * Holds mutable tour state that outside code sets and reads; the class itself has no behavior.
 */
package com.intellij.datagrip.featuresTrainer.lesson.essential

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.content.Content
import java.lang.ref.WeakReference
import javax.swing.Timer

internal class TourState {
    var playgroundDataSource: LocalDataSource? = null
    var hideToolStripesPreference: Boolean = false
    var showMainToolbarPreference: Boolean = true
    var singleStripeEnabled: Boolean = false
    /**
     * Null until a value is stored, so unset differs from a stored false.
     */
    var originalNotebookMode: Boolean? = null
    var originalFilesSplitMode: Boolean? = null
    var pendingHighlightTimer: Timer? = null

    var preLessonOpenEditors: List<VirtualFile> = emptyList()
    var preLessonSelectedEditor: VirtualFile? = null
    var preLessonVisibleToolWindowIds: Set<String> = emptySet()
    /**
     * Starts at -1, so an unset width differs from a stored zero.
     */
    var preLessonLearnWidth: Int = -1
    var preLessonDatabaseExplorerWidth: Int = -1
    var playgroundConsoleFile: VirtualFile? = null
    /**
     * A weak reference, so this holder alone never keeps the Content from garbage collection.
     */
    var playgroundResultContent: WeakReference<Content>? = null
}
