package com.intellij.datagrip.featuresTrainer

import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.util.registry.Registry
import java.awt.AWTEvent
import java.awt.Component
import java.awt.Point
import java.awt.datatransfer.StringSelection
import java.awt.event.AWTEventListener
import java.awt.event.MouseEvent
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent
import javax.swing.text.Utilities

/**
 * Debug helper gated on the `datagrip.onboarding.copyLessonText` registry key.
 *
 * On a popup-trigger click inside the lesson message pane, shows a one-item popup
 * whose action copies the clicked paragraph's text via `CopyPasteManager`.
 * The triggering mouse event is consumed.
 */
internal object CopyLessonTextAwtListener : AWTEventListener {
    override fun eventDispatched(event: AWTEvent) {
        if (event !is MouseEvent) return
        // Only popup-trigger mouse events get past here, and they do so before the registry is
        // read. Which press or release counts as the trigger depends on the platform.
        if (!event.isPopupTrigger) return
        if (!Registry.`is`(COPY_LESSON_TEXT_REGISTRY_KEY, false)) return

        val target = event.component ?: return
        val pane = findLessonMessagePaneAncestor(target) ?: return

        // The event point is relative to the component that received it, which may be a child of
        // the pane. The lookup and the menu both need pane coordinates.
        val pt = SwingUtilities.convertPoint(target, event.point, pane)
        val stepText = stepTextAt(pane, pt) ?: return
        if (stepText.isEmpty()) return

        // Show a one-item popup with a single-line, truncated preview; choosing
        // the item copies the full paragraph text.
        val singleLine = stepText.replace("\n", " ")
        // For example, a 100-character paragraph shows its first 60 characters plus "…", while a
        // 60-character one is shown whole.
        val preview = if (singleLine.length > 60) singleLine.take(60) + "…" else singleLine
        val menu = JPopupMenu()
        val item = JMenuItem("Copy \"$preview\"")
        item.addActionListener {
            CopyPasteManager.getInstance().setContents(StringSelection(stepText))
        }
        menu.add(item)
        menu.show(pane, pt.x, pt.y)
        event.consume()
    }

    private fun findLessonMessagePaneAncestor(c: Component): JTextComponent? {
        val klass = LESSON_MESSAGE_PANE_CLASS ?: return null
        var cur: Component? = c
        while (cur != null) {
            if (cur is JTextComponent && klass.isInstance(cur)) return cur
            cur = cur.parent
        }
        return null
    }

    private fun stepTextAt(pane: JTextComponent, p: Point): String? {
        val offset = pane.viewToModel2D(p)
        val paraEl = Utilities.getParagraphElement(pane, offset) ?: return null
        val start = paraEl.startOffset
        val end = paraEl.endOffset
        // If end is ever below start, the length becomes 0 and the method returns null instead of
        // reading a negative range.
        val len = (end - start).coerceAtLeast(0)
        if (len == 0) return null
        val text = pane.document.getText(start, len)
        // The paragraph element usually ends with its newline. For example, "Step 1\n" becomes
        // "Step 1". Whitespace-only text becomes empty and the caller drops it.
        return text.trimEnd('\n', ' ', '\t')
    }
}
