package com.jetbrains.rdclient.fileStructure

/**
 * The structure view works only for a project the backend opened as a solution.
 */
class StructureViewInSolutionOnlyException : IllegalStateException("The structure view works only in a project opened as a solution")
