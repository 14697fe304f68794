// Stand-in for the host IDE: disposables and their parent-child tree.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}

object Disposer {
  private val children = HashMap<Disposable, MutableList<Disposable>>()

  fun newDisposable(): Disposable = Disposable { }

  /**
   * Registering under an already disposed parent is not rejected here, unlike the platform's
   * Disposer.
   */
  fun register(parent: Disposable, child: Disposable) {
    synchronized(children) { children.getOrPut(parent) { mutableListOf() }.add(child) }
  }

  fun dispose(d: Disposable) {
    val kids = synchronized(children) { children.remove(d) }.orEmpty()
    kids.asReversed().forEach { dispose(it) }
    d.dispose()
  }
}
