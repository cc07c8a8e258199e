// Stand-in for Flutter's engine (io.flutter.embedding.engine): it holds a messenger and a view registry and attaches plugins to both.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterEngine {
    val binaryMessenger = BinaryMessenger()
    val platformViewRegistry = PlatformViewRegistry()
    val plugins = Plugins()

    inner class Plugins {
        // Keeps no list, so a repeat attaches again, unlike Flutter's.
        fun add(plugin: FlutterPlugin) =
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(binaryMessenger, platformViewRegistry))
    }
}
