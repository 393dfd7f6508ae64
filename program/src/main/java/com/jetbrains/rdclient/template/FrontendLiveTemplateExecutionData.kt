/*
 * Renders a live template execution snapshot as a multi-line text block. The public method creates
 * a buffer, and the private overloads write headed sections for the current text, the rolled text
 * and each variable in order, with its macro's details when it has a named macro.
 */
package com.jetbrains.rdclient.template

import com.jetbrains.rider.model.LiveTemplateMacroModel
import com.jetbrains.rider.model.LiveTemplateVariableModel

class FrontendLiveTemplateExecutionData(val currentText: String, val rolledText: String, val variables: List<LiveTemplateVariableModel>) {

    fun toFormattedText(): String {
        val sb = StringBuffer()
        toFormattedText(sb)
        return sb.toString()
    }

    private fun toFormattedText(sb: StringBuffer) {
        sb.appendln("##### TemplateExecution #####")
        sb.appendln("## CurrentText ##")
        sb.appendln(currentText)
        sb.appendln("## RolledText  ##")
        sb.appendln(rolledText)
        sb.appendln("## Variables   ##")
        // Indices start at zero, so the first variable prints as "[0] name".
        variables.forEachIndexed { i, v -> v.toFormattedText(sb, i) }
        sb.appendln("#############################")
    }

    private fun LiveTemplateVariableModel.toFormattedText(sb: StringBuffer, index: Int) {
        sb.appendln("[$index] $name")
        sb.appendln("  CurrentValue = $currentValue")
        macro.toFormattedText(sb)
    }

    private fun LiveTemplateMacroModel.toFormattedText(sb: StringBuffer) {
        // A variable whose macro has an empty name prints no macro section.
        if (name.isEmpty()) return
        // "a.b.Foo" gives "Foo"; a name without dots is kept whole.
        val shortName = name.split('.').last()
        val argsString = args.joinToString(", ")
        sb.appendln("  Macro:")
        sb.appendln("    Name = $shortName ($name)")
        sb.appendln("    Args = [$argsString]")
    }
}
