// Stand-in for the host IDE: the product's web addresses (registry keys of the stand-in).
package com.intellij.platform.ide.customization

import com.intellij.openapi.util.registry.Registry
import java.net.URI
import java.net.URL

class ExternalProductResourceUrls {
  private fun url(key: String): URL? = Registry.stringValue(key).takeIf { it.isNotEmpty() }?.let { URI(it).toURL() }

  val youTubeChannelUrl: URL? get() = url("product.youtube.url")
  val gettingStartedPageUrl: URL? get() = url("product.gettingStarted.url")

  companion object {
    private val instance = ExternalProductResourceUrls()

    @JvmStatic
    fun getInstance() = instance
  }
}
