// Stand-in for the IDE host API's serialization annotation naming an XML attribute.
package com.intellij.util.xmlb.annotations

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Attribute(val value: String = "")
