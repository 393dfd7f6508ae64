/*
 * Runs a test action that prints into a temporary file and checks that output against a stored
 * gold file, or writes the gold file instead when CREATE_GOLD is set. executeWithGold picks an
 * OS-specific gold name when one exists and hands the action a UTF-8 stream on the temp file. It
 * then compares through maskAndCompare and compareText, which normalize line endings and slashes
 * before an exact text match.
 */
package com.jetbrains.rdclient.testFramework

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.platform.testFramework.core.FileComparisonFailedError
import com.intellij.testFramework.TestLoggerFactory
import java.io.File
import java.io.PrintStream

/**
 * The test logger factory is installed only when no factory is set yet, and it has to be in place
 * before getInstance runs.
 */
val frameworkLogger: Logger by lazy {
  if (!Logger.isInitialized()) {
    Logger.setFactory(TestLoggerFactory::class.java)
  }
  Logger.getInstance("com.jetbrains.rdclient.test.framework")
}

val isUnderTeamCity by lazy { System.getenv("TEAMCITY_VERSION") != null }
/**
 * Only the value "true", ignoring case, turns this on; an unset variable means false.
 */
val createGold: Boolean by lazy { System.getenv("CREATE_GOLD")?.toBoolean() ?: false }

private fun File.createFileWithExtension(extension: String, newExtension: Boolean = true): File {
  val tmpFile =
    if (newExtension) File(this.parent, this.nameWithoutExtension + extension)
    else File(this.parent, this.name + extension)

  // Any earlier file at this path is removed, so each run starts from an empty file.
  tmpFile.delete()
  tmpFile.parentFile.mkdirs()
  tmpFile.createNewFile()
  return tmpFile
}

private fun File.getFileWithNameSuffix(fileNameSuffix: String): File {
  if (fileNameSuffix.isEmpty()) return this

  // Inserts the suffix before the extension, e.g. a.txt with _win gives a_win.txt, and a with _win
  // gives a_win.
  return File(this.parent, this.nameWithoutExtension + fileNameSuffix + if (this.extension.isEmpty()) "" else "." + this.extension)
}

fun File.getGoldFile() = getFileWithExtension(".gold")
private fun File.createTmpFile(newExtension: Boolean = true): File = createFileWithExtension(".tmp", newExtension)

fun File.getFileWithExtension(extension: String) = File(this.parent, this.nameWithoutExtension + extension)


fun executeWithGold(testFile: File, goldFileSuffix: String = "", action: (stream: PrintStream) -> Unit) {
  var osDependent = false
  // For a.txt on Linux this tries a_linux.txt, whose gold file is a_linux.gold; if that gold file
  // is missing, the caller's suffix is used instead.
  var goldFileWithSuffix = testFile.getFileWithNameSuffix(getGoldFileSystemDependentSuffix())
  if (goldFileWithSuffix.getGoldFile().exists()) {
    osDependent = true
  }

  if (!osDependent)
    goldFileWithSuffix = testFile.getFileWithNameSuffix(goldFileSuffix)

  val tmpFile = goldFileWithSuffix.createTmpFile()

  PrintStream(tmpFile.path, Charsets.UTF_8.name()).use { stream ->
    val goldFile = goldFileWithSuffix.getGoldFile()
    try {
      action(stream)
      stream.flush()
    } catch (e: Throwable) {
      frameworkLogger.warn(
        "Exception is occurred while executing test (will be rethrown): ${e.localizedMessage}. \r\n" +
                "Tmp path: file:///${tmpFile.invariantSeparatorsPath}\r\n" +
                "Gold path: file:///${goldFile.invariantSeparatorsPath}\r\n" +
                "Test data was written partially\r\n: ${tmpFile.readText()}")
      throw e
    }

    when {
      createGold && !isUnderTeamCity -> {
        createGoldFile(goldFile, tmpFile.readText())
      }
      createGold && isUnderTeamCity -> {
        frameworkLogger.info("Temp file: ${tmpFile.absolutePath}")
        // Returns from executeWithGold, so the temp file is kept and not deleted below, while use
        // still closes the stream.
        return
      }
      else -> {
        // The message block, which also runs writeCopyToGoldScript, is evaluated only when
        // assertions are enabled and the gold file is missing.
        assert(goldFile.exists()) {
          writeCopyToGoldScript(goldFile, tmpFile)
          "Gold file: ${goldFile.absolutePath} is not found\nTemp file: ${tmpFile.absolutePath}"
        }
        maskAndCompare(goldFile, tmpFile)
      }
    }
  }

  tmpFile.delete()

}


fun maskAndCompare(goldFile: File, tmpFile: File) {
  val goldText = goldFile.readText().normalizeLineEndings().normalizeSeparators()
  val tmpText = tmpFile.readText().normalizeLineEndings().normalizeSeparators()
  compareText(goldFile, goldText, tmpFile, tmpText)
}

private fun String.normalizeSeparators() = this.replace("\\", "/")

fun String.normalizeLineEndings() = this.replace("\r\n", "\n")

fun compareText(goldFile: File, goldText: String, tmpFile: File, tmpText: String) {
  frameworkLogger.info("start comparing... \"${goldFile.absolutePath}\" \"${tmpFile.absolutePath}\"")

  // Any AssertionError raised here triggers writeUpdateGoldScript before the error is rethrown.
  try {
    if (goldText != tmpText) throw FileComparisonFailedError("Text mismatch: ", goldText, tmpText, goldFile.path,
        tmpFile.path)
  }
  catch (ex: AssertionError) {
    writeUpdateGoldScript(goldFile, tmpFile)
    throw ex
  }

  frameworkLogger.info("files are identical")
}

fun getGoldFileSystemDependentSuffix(): String = if (SystemInfo.isWindows) "_win" else if (SystemInfo.isLinux) "_linux" else if (SystemInfo.isMac) "_mac" else ""

private fun createGoldFile(goldFile: File, content: String) {
  if (!goldFile.exists()) {
    val createNewFile = goldFile.createNewFile()
    assert(createNewFile)
  }
  goldFile.writeText(content)
}
