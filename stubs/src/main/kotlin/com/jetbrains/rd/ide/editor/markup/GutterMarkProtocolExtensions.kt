// Stand-in for the platform layer's gutter-mark markup extensions: their keys and lookups.
package com.jetbrains.rd.ide.editor.markup

import com.intellij.openapi.util.Key
import com.jetbrains.rider.model.GutterMarkActionModel
import com.jetbrains.rider.model.RdMarkupModel
import com.jetbrains.rider.model.TooltipProviderModel

/** The extensions are registered under the string form of these keys. */
object GutterMarkProtocolExtensions {
  val GUTTER_MARK_ACTION_MODEL_KEY: Key<GutterMarkActionModel> = Key.create("GUTTER_MARK_ACTION_MODEL_KEY")
  val GUTTER_MARK_TOOLTIPS_KEY: Key<TooltipProviderModel> = Key.create("GUTTER_MARK_TOOLTIPS_KEY")
}

private inline fun <reified T> RdMarkupModel.extension(key: Key<T>): T =
  extensions.first { it.key == key.toString() } as T

fun getGutterMarkAction(markupModel: RdMarkupModel): GutterMarkActionModel =
  markupModel.extension(GutterMarkProtocolExtensions.GUTTER_MARK_ACTION_MODEL_KEY)

fun getGutterMarkTooltipProviderModel(markupModel: RdMarkupModel): TooltipProviderModel =
  markupModel.extension(GutterMarkProtocolExtensions.GUTTER_MARK_TOOLTIPS_KEY)
