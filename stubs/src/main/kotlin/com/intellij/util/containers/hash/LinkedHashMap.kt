// Stand-in for the IDE host API's insertion-ordered hash map.
package com.intellij.util.containers.hash

class LinkedHashMap<K, V>(initialCapacity: Int) : java.util.LinkedHashMap<K, V>(initialCapacity)
