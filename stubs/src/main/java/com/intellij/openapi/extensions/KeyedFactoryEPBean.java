// Stand-in for the IDE host API's keyed factory bean: an extension with a key and the class it names.
package com.intellij.openapi.extensions;

import com.intellij.util.xmlb.annotations.Attribute;

public class KeyedFactoryEPBean extends AbstractExtensionPointBean {
  @Attribute("key") public String key;
  @Attribute("implementationClass") public String implementationClass;
}
