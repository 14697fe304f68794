/*
 * Looks up localized text for this module in a single resource bundle: message formats a string at
 * once, and messagePointer wraps that same lookup in a Supplier.
 */
package com.intellij.datagrip.frontend.customization

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

private const val BUNDLE = "messages.DataGripFrontendBundle"

object DataGripFrontendBundle {
  private val instance: DynamicBundle = DynamicBundle(DataGripFrontendBundle::class.java, BUNDLE)

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String {
    // Placeholders such as {0} in the stored text are filled from params in order.
    return instance.getMessage(key, *params)
  }

  /**
   * The message is looked up each time the supplier is read.
   */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<@Nls String> {
    return Supplier { message(key, *params) }
  }
}
