// Stand-in for Flutter's platform views (io.flutter.plugin.platform): the registry keeps factories by view type.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
    fun getView(): View
    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec) {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    private val factories = mutableMapOf<String, PlatformViewFactory>()

    /**
     * A repeat replaces the factory and gives false; Flutter's keeps the first.
     */
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory) = factories.put(viewTypeId, factory) == null

    /** The Flutter side asks for the factory of a view type to create its view. */
    fun getFactory(viewTypeId: String) = factories[viewTypeId]
}
