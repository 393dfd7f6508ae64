// Stand-in for the IDE host's test framework: a text mismatch between an expected (gold) file and
// an actual one, as a JUnit comparison failure carrying both texts and both paths.
package com.intellij.platform.testFramework.core

import org.junit.ComparisonFailure

class FileComparisonFailedError(message: String?, expected: String, actual: String,
                                expectedFilePath: String?, actualFilePath: String?) : ComparisonFailure(message, expected, actual)
