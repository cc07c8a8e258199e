// Stand-in for Flutter's channels (io.flutter.plugin.common): messages pass in-process as objects, with no codec.
// listen and send are the Flutter side's part, played by the start and the tests.
package io.flutter.plugin.common

import io.flutter.plugin.platform.PlatformViewRegistry

class BinaryMessenger {
    internal val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    private val listeners = mutableMapOf<String, (String, Any?) -> Unit>()

    /** The Flutter side listens on [name] for what native code invokes. */
    fun listen(name: String, listener: (method: String, arguments: Any?) -> Unit) {
        listeners[name] = listener
    }

    internal fun deliver(name: String, method: String, arguments: Any?) = listeners[name]?.invoke(method, arguments)

    /** The Flutter side sends [call] on [name]: what the handler told its Result, or null when no handler answers. */
    fun send(name: String, call: MethodCall): List<String>? {
        val told = mutableListOf<String>()
        val handler = handlers[name] ?: return null
        handler.onMethodCall(call, object : MethodChannel.Result {
            override fun notImplemented() {
                told += "notImplemented"
            }

            override fun success(result: Any?) {
                told += "success"
            }
        })
        return told
    }
}

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<String, Any?>?)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    /**
     * Calls the listener at once on this thread, where Flutter's delivers to Dart later.
     */
    fun invokeMethod(method: String, arguments: Any?) = messenger.deliver(name, method, arguments)

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Lacks error(), which Flutter's Result also declares.
     */
    interface Result {
        fun notImplemented()

        fun success(result: Any?)
    }
}

class StandardMessageCodec private constructor() {
    companion object {
        val INSTANCE = StandardMessageCodec()
    }
}

interface PluginRegistry {
    interface Registrar {
        fun messenger(): BinaryMessenger
        fun platformViewRegistry(): PlatformViewRegistry
    }
}
