// Stand-in for the host IDE: the message bus with topics and connections.
package com.intellij.util.messages

import com.intellij.ide.plugins.PluginLoader
import com.intellij.openapi.Disposable
import com.intellij.openapi.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
  companion object {
    @JvmStatic
    fun <L : Any> create(name: String, listenerClass: Class<L>) = Topic(name, listenerClass)
  }
}

/** [owner] is the project for a project bus, null for the application's. */
class MessageBus(private val owner: Any?) {
  private val connections = CopyOnWriteArrayList<MessageBusConnection>()
  private val declared = ConcurrentHashMap<String, List<Any>>()

  fun connect(): MessageBusConnection = MessageBusConnection(this).also { connections += it }

  fun connect(parent: Disposable): MessageBusConnection = connect().also { Disposer.register(parent, it) }

  internal fun remove(c: MessageBusConnection) {
    connections -= c
  }

  /** Listeners that the descriptors declare for this topic, created on first publish. */
  private fun declaredListeners(topic: Topic<*>): List<Any> = declared.computeIfAbsent(topic.listenerClass.name) {
    PluginLoader.listeners(topic.listenerClass.name, owner != null).map { PluginLoader.instantiate(it, owner) }
  }

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      when (method.name) {
        "toString" -> return@newProxyInstance "publisher of ${topic.displayName}"
        "hashCode" -> return@newProxyInstance System.identityHashCode(proxy)
        "equals" -> return@newProxyInstance proxy === args?.get(0)
      }
      // Only this bus's own declared listeners and connections get the call. In IntelliJ, a
      // topic's default broadcast direction is to children, so a publish on the application bus
      // also reaches subscribers on project buses; this stub does not pass it on.
      val targets = declaredListeners(topic) + connections.flatMap { it.handlers(topic) }
      for (t in targets) {
        try {
          method.invoke(t, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }
      null
    } as L
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    subscriptions += topic to handler
  }

  internal fun handlers(topic: Topic<*>): List<Any> = subscriptions.filter { it.first === topic }.map { it.second }

  fun disconnect() {
    subscriptions.clear()
    bus.remove(this)
  }

  override fun dispose() = disconnect()
}
