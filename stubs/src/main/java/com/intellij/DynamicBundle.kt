// Stand-in for the host IDE: message bundles (java.util.ResourceBundle with MessageFormat patterns).
package com.intellij

import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle

open class DynamicBundle(private val bundleClass: Class<*>, private val pathToBundle: String) {
  private val bundle by lazy { ResourceBundle.getBundle(pathToBundle, getLocale(), bundleClass.classLoader) }

  /**
   * This stub passes every pattern through MessageFormat, even with no params, which consumes
   * single quotes; the platform's bundle formats only when params are given.
   */
  fun getMessage(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)

  companion object {
    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()
  }
}
