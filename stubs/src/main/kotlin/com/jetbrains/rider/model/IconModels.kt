// Stand-in for the protocol's icon models: plain classes shaped by their callers.
package com.jetbrains.rider.model

class RowIconModel(val subNodes: List<IconModel>) : IconModel()

class RotatedIconModel(val staticNode: IconModel) : IconModel()

/** An icon file's bytes at [path] (its variants, such as "_dark", at their own paths). */
class IconSource(val path: String, val body: ByteArray?)

class CachedImageIconModel(val originalPath: String, val sources: List<IconSource>) : IconModel()
