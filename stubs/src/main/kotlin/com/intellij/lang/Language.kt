// Stand-in for the IDE host API's languages: only the members the project calls.
package com.intellij.lang

open class Language(val id: String) {
  init {
    synchronized(registered) { registered[id] = this }
  }

  override fun toString() = "Language: $id"

  /** The first file type registered for this language. */
  val associatedFileType: com.intellij.openapi.fileTypes.LanguageFileType?
    get() = com.intellij.openapi.fileTypes.LanguageFileType.ofLanguage(this)

  companion object {
    @JvmStatic fun getRegisteredLanguages(): Collection<Language> = synchronized(registered) { registered.values.toList() }
    private val registered = HashMap<String, Language>()
    @JvmStatic fun findLanguageByID(id: String?): Language? = synchronized(registered) { registered[id] }
  }
}
