// Stand-in for the IDE host API's languages: only the members the project calls.
package com.intellij.lang

open class Language(val id: String) {
  init {
    synchronized(registered) { registered[id] = this }
  }

  override fun toString() = "Language: $id"

  companion object {
    private val registered = HashMap<String, Language>()
    @JvmField val ANY = Language("")
    @JvmStatic fun findLanguageByID(id: String?): Language? = synchronized(registered) { registered[id] }
  }
}
