package com.jetbrains.rdclient.testFramework

import com.intellij.openapi.util.SystemInfo
import java.io.File

/**
 * Writes a script beside [tmpFile] that copies it over the missing [goldFile], and logs its path.
 */
fun writeCopyToGoldScript(goldFile: File, tmpFile: File) = writeCopyScript(goldFile, tmpFile, "copyToGold")

/**
 * Writes a script beside [tmpFile] that copies it over the [goldFile] it differs from, and logs its path.
 */
fun writeUpdateGoldScript(goldFile: File, tmpFile: File) = writeCopyScript(goldFile, tmpFile, "updateGold")

private fun writeCopyScript(goldFile: File, tmpFile: File, kind: String) {
  val script = File(tmpFile.path + "." + kind + if (SystemInfo.isWindows) ".cmd" else ".sh")
  fun quoted(file: File) = "'" + file.absolutePath.replace("'", "'\\''") + "'"
  script.writeText(if (SystemInfo.isWindows) "copy /Y \"${tmpFile.absolutePath}\" \"${goldFile.absolutePath}\"\r\n"
                   else "cp ${quoted(tmpFile)} ${quoted(goldFile)}\n")
  script.setExecutable(true)
  frameworkLogger.info("Script to $kind: ${script.absolutePath}")
}
