// Stand-in for the IDE host API's location in a file editor.
package com.intellij.openapi.fileEditor;

public interface FileEditorLocation {
}
