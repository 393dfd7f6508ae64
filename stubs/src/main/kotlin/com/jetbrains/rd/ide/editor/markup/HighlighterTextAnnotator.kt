// Stand-in for the platform layer's text annotator: writes ranges into a text as tags.
package com.jetbrains.rd.ide.editor.markup

import com.intellij.openapi.util.Segment

object HighlighterTextAnnotator {
  /**
   * Wraps each item's range in `<name>`...`</name>` (`<name text="..."/>` for an empty range), the
   * additional text going into a `text` attribute when not empty. Items are opened in [comparator]
   * order; at one offset, closing tags come first, the last opened closing first. Items whose tag
   * name is null are left out.
   */
  fun <T : Segment> annotateWithTags(
    text: String,
    items: Iterable<T>,
    comparator: Comparator<in T>,
    getTagName: (T) -> String?,
    getAdditionalText: (T) -> String? = { null }
  ): String {
    class Tag(val offset: Int, val order: Int, val isClose: Boolean, val text: String)

    val tags = ArrayList<Tag>()
    items.sortedWith(comparator).forEachIndexed { order, item ->
      val name = getTagName(item) ?: return@forEachIndexed
      val additional = getAdditionalText(item)
      val attribute = if (additional.isNullOrEmpty()) "" else " text=\"$additional\""
      if (item.startOffset >= item.endOffset) {
        tags += Tag(item.startOffset, order, false, "<$name$attribute/>")
      } else {
        tags += Tag(item.startOffset, order, false, "<$name$attribute>")
        tags += Tag(item.endOffset, order, true, "</$name>")
      }
    }
    tags.sortWith(compareBy<Tag>({ it.offset }, { !it.isClose }, { if (it.isClose) -it.order else it.order }))

    val result = StringBuilder()
    var position = 0
    for (tag in tags) {
      val offset = tag.offset.coerceIn(position, text.length)
      result.append(text, position, offset).append(tag.text)
      position = offset
    }
    return result.append(text, position, text.length).toString()
  }
}
