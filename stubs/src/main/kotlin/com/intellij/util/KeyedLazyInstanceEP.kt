// Stand-in for the IDE host API's keyed extension bean: a key and the class it names.
package com.intellij.util

import com.intellij.openapi.extensions.AbstractExtensionPointBean
import com.intellij.util.xmlb.annotations.Attribute

class KeyedLazyInstanceEP<T> : AbstractExtensionPointBean() {
  @field:Attribute("key") @JvmField var key: String? = null
  @field:Attribute("implementationClass") @JvmField var implementationClass: String? = null

  fun instantiate(className: String?, container: Any?): T = instantiateClass(className!!, container)
}
